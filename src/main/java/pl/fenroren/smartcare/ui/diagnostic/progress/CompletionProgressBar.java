/*
 * Draws a horizontal progress bar as two rectangles: a full-width background in the divider colour
 * and a filled part in a colour that setColor can change. Progress is kept as a whole percentage
 * from 0 to 100, and the rectangles are rebuilt after measuring, after a size change and after
 * each setProgress, so onDraw only paints them.
 */
package pl.fenroren.smartcare.ui.diagnostic.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import pl.plus.diagnosticapp.R;

public class CompletionProgressBar extends View {
    private final Paint backgroundPaint = new Paint();
    private final Paint progressPaint = new Paint();
    /**
     * Whole percentage, always 0 to 100 after setProgress clamps it.
     */
    private int progress = 0;
    private Rect backgroundRect;
    private Rect progressRect;

    public CompletionProgressBar(Context context) {
        super(context);
        initPaints(context);
    }

    public CompletionProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    public CompletionProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context);
    }

    /**
     * The filled width is the view width times the percentage: at width 400 and progress 50 the
     * filled part ends at x = 200.
     */
    private void updateRects() {
        backgroundRect = new Rect(getPaddingLeft(), getPaddingTop(), getWidth(), getHeight());
        progressRect = new Rect(getPaddingLeft(), getPaddingTop(), (int) (getWidth() * (progress / 100d)), getHeight());
    }

    private void initPaints(Context context) {
        backgroundPaint.setColor(ContextCompat.getColor(context, R.color.divider));
        backgroundPaint.setStrokeWidth(1.0f);

        progressPaint.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
        progressPaint.setStrokeWidth(0.0f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawRect(backgroundRect, backgroundPaint);
        canvas.drawRect(progressRect, progressPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int w = getPaddingLeft() + getPaddingRight();
        int h = getPaddingTop() + getPaddingBottom();

        // Only the padding is asked for as content size, so the final size comes mostly from the
        // parent's measure spec.
        int finalMeasuredWidth = resolveSizeAndState(w, widthMeasureSpec, 0);

        //Whatever height we've got
        int finalMeasuredHeight = resolveSizeAndState(h, heightMeasureSpec, 0);
        setMeasuredDimension(finalMeasuredWidth, finalMeasuredHeight);
        // Rebuilt here as well as in onSizeChanged, because getWidth and getHeight reflect the
        // last layout.
        updateRects();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateRects();
    }

    public void setColor(int color) {
        progressPaint.setColor(color);
    }

    /**
     * Values are clamped to 0..100 and then truncated, not rounded: 27.27 becomes 27 and 150
     * becomes 100.
     */
    public void setProgress(double progressPercentage) {
        if (progressPercentage > 100) {
            this.progress = 100;
        } else if (progressPercentage < 0) {
            this.progress = 0;
        } else {
            this.progress = (int) (progressPercentage);
        }

        updateRects();
        // invalidate schedules a redraw so the new rectangles appear.
        invalidate();
    }
}
