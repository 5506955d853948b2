package com.belmevex.heykorea.view.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.belmevex.heykorea.R

/**
 * The app's one activity: it hosts the navigation graph, which starts at the splash screen.
 */
class MainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
    }
}
