package com.rensalio.mediaplayer;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A seek bar drawn and dragged bottom to top: the top of the bar is its maximum.
 */
public class VerticalSeekBar extends SeekBar {

    private OnSeekBarChangeListener listener;

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
        // Kept because onTouchEvent calls the listener directly for the drag start and end.
        listener = l;
        super.setOnSeekBarChangeListener(l);
    }

    /** Measures as a horizontal bar turned on its side. */
    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Width and height are swapped so that the superclass lays the track out along the view's
        // height.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // The rotation puts the bar's start at the bottom, and the translate by minus the height
        // brings it back into view.
        canvas.rotate(-90);
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    /** A touch's height sets the progress; the listener hears the drag start and end. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            listener.onStartTrackingTouch(this);
        }
        if (action != MotionEvent.ACTION_CANCEL) {
            // Y counts from the top. With max 100 and height 200, a touch at y 50 gives 100 - 25 =
            // 75.
            setProgressAndThumb(getMax() - (int) (getMax() * event.getY() / getHeight()));
        }
        if (action == MotionEvent.ACTION_UP) {
            listener.onStopTrackingTouch(this);
        }
        return true;
    }

    /** Sets the progress and moves the thumb to it at once. */
    public void setProgressAndThumb(int progress) {
        setProgress(progress);
        // Running the size pass again places the thumb at the new progress.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }
}
