package com.alrevia.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

/**
 * Shows an app's rating as five stars; the user can't change it.
 */
public class StarBarView extends RatingBar {

    public StarBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNumStars(5);
        setStepSize(0.5f);
        setIsIndicator(true);
    }

    public void setStarRating(float rating) {
        setRating(rating);
    }
}
