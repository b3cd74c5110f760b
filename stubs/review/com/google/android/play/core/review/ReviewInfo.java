// Stand-in for Play In-App Review (there is no Play Store here): only the members the app calls.
package com.google.android.play.core.review;

public abstract class ReviewInfo {
}
