/*
 * Draws a ring of 30 short arcs and a filled dot that moveDot positions from two input values.
 * moveDot negates the inputs, swaps axes in landscape using the orientation read at construction,
 * and scales them against the ring radius. onMeasure computes the centre, radius and arc bounds
 * and puts the dot back at the centre, so measuring resets any earlier dot position.
 */
package pl.fenroren.smartcare.ui.custom;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;

import pl.fenroren.smartcare.diagnostic.DeviceUtils;
import pl.plus.diagnosticapp.R;

public class PointerView extends View {

    private int viewHeight;

    private int viewWidth;

    private float density;

    private Paint ringPaint;

    private Paint dotPaint;

    private Point center = new Point();

    private RectF arcBounds;

    private float radius;

    /**
     * With 30 segments, segmentAngle is 12°, arcGap is 12/5 = 2° and arcSweep is 8°, so
     * neighbouring arcs are 4° apart.
     */
    private int segmentCount = 30;

    private int segmentAngle;

    private int arcGap;

    private int arcSweep;

    private PointF dotPosition = new PointF();

    private int dotRadius;

    private int orientation;

    private int padding;

    public PointerView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        ringPaint = new Paint();
        dotPaint = new Paint();
        density = getResources().getDisplayMetrics().density;
        // Provisional 100dp size so arcBounds is valid before the first onMeasure replaces it.
        viewWidth = (int) (100 * density);
        viewHeight = (int) (100 * density);
        dotRadius = (int) (25 * density);
        padding = (int) (5 * density);
        ringPaint.setColor(getResources().getColor(R.color.colorAccent));
        ringPaint.setAntiAlias(true);
        ringPaint.setStyle(Paint.Style.STROKE);
        // Stroke width is 8 raw pixels and is not scaled by density.
        ringPaint.setStrokeWidth(8f);
        dotPaint.setColor(getResources().getColor(R.color.colorAccent));
        arcBounds = new RectF(0, 0, viewWidth, viewHeight);
        segmentAngle = 360 / segmentCount;
        arcGap = segmentAngle / 5;
        arcSweep = segmentAngle - (arcGap * 2);
        // Read once; moveDot uses this value, so a later change in orientation is only seen by a
        // newly constructed view.
        orientation = DeviceUtils.getOrientationMode(getContext());
    }

    private void drawRing(Canvas canvas) {
        for (int i = 0; i < segmentCount; i++) {
            // Angles are degrees clockwise from 3 o'clock; segment i starts at 2 + 12i and sweeps
            // 8.
            canvas.drawArc(arcBounds, arcGap + (segmentAngle * i), arcSweep, false, ringPaint);
        }
    }

    public void moveDot(float x, float y) {
        x = -x;
        y = -y;
        // In landscape the axes are swapped: x takes y, and y takes the negated x.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            float tempy = y;
            y = -x;
            x = tempy;
        }
        // Inputs are divided by 1.5, so a magnitude of 1.5 moves the dot a full radius. Example,
        // portrait, centre (200,200), radius 100: x=0.3 becomes -0.3, then 200 - (-0.3*100/1.5) =
        // 220, so the dot moves 20px right; y=0.3 gives 200 + (-20) = 180, 20px up.
        float scale = 1.5f;
        x = center.x - (x * radius / scale);
        y = center.y + (y * radius / scale);
        dotPosition.set((int) x, (int) y);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawRing(canvas);
        canvas.save();
        canvas.drawCircle(dotPosition.x, dotPosition.y, dotRadius, dotPaint);
        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Same 200dp preferred-size rule as MagnetometerView, applied per axis.
        int desiredWidth = (int) (200 * density);
        int desiredHeight = (int) (200 * density);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthLimit = MeasureSpec.getSize(widthMeasureSpec);
        int heightLimit = MeasureSpec.getSize(heightMeasureSpec);

        //Measure Width
        if (widthMode == MeasureSpec.EXACTLY) {
            //Must be this size
            viewWidth = widthLimit;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            //Can't be bigger than...
            viewWidth = Math.min(desiredWidth, widthLimit);
        } else {
            //Be whatever you want
            viewWidth = desiredWidth;
        }

        //Measure Height
        if (heightMode == MeasureSpec.EXACTLY) {
            //Must be this size
            viewHeight = heightLimit;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            //Can't be bigger than...
            viewHeight = Math.min(desiredHeight, heightLimit);
        } else {
            //Be whatever you want
            viewHeight = desiredHeight;
        }
        center.set(viewWidth / 2, viewHeight / 2);
        // A new point at the centre replaces any position from an earlier moveDot.
        dotPosition = new PointF(center);
        // Example: 400x400 at density 2, padding 10px, gives 400/2.5 - 10 = 150, so the ring spans
        // 300px and leaves room around it.
        radius = (float) (Math.min(viewHeight, viewWidth) / 2.5 - padding);
        arcBounds.set(center.x - radius, center.y - radius, center.x + radius, center.y + radius);

        //MUST CALL THIS
        setMeasuredDimension(viewWidth, viewHeight);
    }
}
