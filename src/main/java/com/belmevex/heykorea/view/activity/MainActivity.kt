package com.belmevex.heykorea.view.activity

import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.belmevex.heykorea.R
import p5.PreferenceHelper

/**
 * The app's one activity: it hosts the navigation graph, which starts at the splash screen.
 */
class MainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
    }

    /** Shows the achievements won since the last call (queued with addNewAchievement) and clears the queue. */
    fun showNewAchievement() {
        val prefs = PreferenceHelper(this)
        val ids = prefs.newAchievements
        if (ids.isEmpty() || isFinishing) return
        prefs.newAchievements = ""
        AlertDialog.Builder(this)
            .setTitle(R.string.new_achievement)
            .setMessage(getString(R.string.new_achievement_ids, ids))
            .setPositiveButton(R.string.ok, null)
            .show()
    }
}
