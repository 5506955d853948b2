package com.belmevex.heykorea.view.activity

import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.belmevex.heykorea.R
import p5.LocaleHelper
import p5.PreferenceHelper

/**
 * The app's one activity: it hosts the navigation graph, which starts at the splash screen.
 */
class MainActivity : AppCompatActivity() {
    /** The screens show the app language the user chose; onboarding recreates the activity to switch it. */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleHelper.wrap(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
    }

    /** Shows the achievements won since the last call, then forgets them. */
    fun showNewAchievement() {
        val preferenceHelper = PreferenceHelper(this)
        val won = preferenceHelper.newAchievements
        if (won.isEmpty() || isFinishing) return
        preferenceHelper.newAchievements = emptyList()
        AlertDialog.Builder(this)
            .setTitle(R.string.new_trophy)
            .setMessage(getString(R.string.new_trophy_count, won.size))
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }
}
