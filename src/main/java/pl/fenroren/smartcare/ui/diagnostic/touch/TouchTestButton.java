/*
 * Image button for the touch test that shows an empty target until touched and a checked one
 * afterwards. It consumes all touch events itself and, on each finger lift, swaps the image and
 * calls the listener stored through setOnClickListener.
 */
package pl.fenroren.smartcare.ui.diagnostic.touch;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import pl.plus.diagnosticapp.R;

public class TouchTestButton extends AppCompatImageView implements View.OnTouchListener {
    /**
     * Set through the overridden setOnClickListener and called only from onTouch.
     */
    private OnClickListener clickListener;

    public TouchTestButton(Context context) {
        super(context);
        initButton(context);
    }

    public void initButton(Context context) {
        this.setOnTouchListener(this);
        this.setImageDrawable(VectorDrawableCompat.create(getResources(), R.drawable.touch_empty, null));
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Only the finger lift counts as a tap; returning true consumes down and move events as
        // well.
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            this.setImageDrawable(VectorDrawableCompat.create(getResources(), R.drawable.touch_ok, null));
            clickListener.onClick(view);
        }
        return true;
    }

    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        // The listener is stored instead of being passed to View, so taps reach it only through
        // onTouch.
        this.clickListener = onClickListener;
    }
}
