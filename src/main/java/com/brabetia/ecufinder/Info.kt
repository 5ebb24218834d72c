/*
 * Shows the info screen and, when its rating button is tapped, asks the Play in-app review API for
 * a review flow and launches it over this activity; a failed request is only logged.
 */
package com.brabetia.ecufinder

import android.os.Bundle
import android.util.Log
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManagerFactory

class Info : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_info)

        val ocjenaButton = findViewById<Button>(R.id.dugmeOcjena)

        ocjenaButton.setOnClickListener {
            inAppReview()
        }
    }

    fun inAppReview() {
        // The request is asynchronous, and its ReviewInfo result is needed before launchReviewFlow
        // can be called, so the launch sits inside the request's completion listener.
        val manager = ReviewManagerFactory.create(this)
        val request = manager.requestReviewFlow()
        request.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                // We can get the ReviewInfo object
                val reviewInfo: ReviewInfo = task.result
                val flow = manager.launchReviewFlow(this@Info, reviewInfo)
                // Completion does not reveal whether the dialog was shown or a review left, so
                // nothing follows here.
                flow.addOnCompleteListener { _ ->
                    // The flow has finished; nothing else to do.
                }
            } else {
                // There was some problem, log the error.
                Log.d("Error: ", task.exception.toString())
            }
        }
    }
}
