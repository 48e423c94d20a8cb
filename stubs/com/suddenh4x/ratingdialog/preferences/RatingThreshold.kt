// Stand-in for the rating library's star thresholds (the one the app sets).
package com.suddenh4x.ratingdialog.preferences

enum class RatingThreshold {
    FOUR
}
