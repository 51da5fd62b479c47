package com.alrevia.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A button whose label tells the app's state; while downloading its background fills with the
 * progress.
 */
public class DownloadProgressButton extends Button {

    private final Paint progressPaint = new Paint();
    private int progress;

    public DownloadProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressPaint.setColor(Color.rgb(0x43, 0xa0, 0x47));
    }

    /** Shows a label with no progress. */
    public void setCurrentText(CharSequence text) {
        progress = 0;
        setText(text);
        invalidate();
    }

    /** Shows the label with the percentage, and fills that part of the button. */
    public void setProgressText(String text, int percent) {
        progress = Math.max(0, Math.min(100, percent));
        setText(text + " " + progress + "%");
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (progress > 0) {
            canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), progressPaint);
        }
        super.onDraw(canvas);
    }
}
