// Stand-in for the rating library: counts launches and asks for the Google in-app review once.
package com.suddenh4x.ratingdialog

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import com.suddenh4x.ratingdialog.preferences.RatingThreshold

object AppRating {
    class Builder(private val activity: AppCompatActivity) {
        private var minimumLaunchTimes = 5
        private var customCondition: () -> Boolean = { true }
        private var reviewCompleteListener: (Boolean) -> Unit = {}

        /** The Google in-app review is the only prompt this stand-in has. */
        fun useGoogleInAppReview() = this

        fun setMinimumLaunchTimes(launchTimes: Int) = apply { minimumLaunchTimes = launchTimes }

        /** The in-app review has no stars of its own, so the threshold is not used. */
        fun setRatingThreshold(ratingThreshold: RatingThreshold) = this

        fun setCustomCondition(customCondition: () -> Boolean) = apply { this.customCondition = customCondition }

        fun setGoogleInAppReviewCompleteListener(listener: (Boolean) -> Unit) = apply { reviewCompleteListener = listener }

        /** Counts a launch; asks once, when enough launches have passed and the custom condition holds. */
        fun showIfMeetsConditions(): Boolean {
            val prefs = activity.getSharedPreferences("app_rating", Context.MODE_PRIVATE)
            val launches = prefs.getInt("launch_times", 0) + 1
            prefs.edit().putInt("launch_times", launches).apply()
            if (prefs.getBoolean("asked", false) || launches < minimumLaunchTimes || !customCondition()) return false
            prefs.edit().putBoolean("asked", true).apply()
            // No Play Store here: the in-app review shows nothing and completes at once, unsuccessful.
            reviewCompleteListener(false)
            return true
        }
    }
}
