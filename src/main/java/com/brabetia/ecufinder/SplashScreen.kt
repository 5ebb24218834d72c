package com.brabetia.ecufinder

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import androidx.appcompat.app.AppCompatActivity

class SplashScreen : AppCompatActivity() {
    private val SPLASHTIMEOUT = 3000L
    private val handler = Handler()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash_screen)
        // After 3000 ms this opens MainActivity and finishes the splash, so Back does not return
        // to it. Leaving the splash earlier cancels it in onDestroy.
        handler.postDelayed(object : Runnable {
            override fun run() {
                val i = Intent(this@SplashScreen, MainActivity::class.java)
                startActivity(i)
                finish()
            }
        }, SPLASHTIMEOUT)
    }

    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }
}
