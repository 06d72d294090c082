/*
 * Draws a ring drawable with an indicator drawable on top, rotated about the view centre by the
 * angle set through setAngle. onMeasure both chooses the view size and places both drawables in
 * the same square, so it must run before the first draw. setAngle stores the negated angle and
 * requests a redraw.
 */
package pl.fenroren.smartcare.ui.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.view.View;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import pl.plus.diagnosticapp.R;
import timber.log.Timber;

public class MagnetometerView extends View {

    private VectorDrawableCompat ringDrawable;

    private VectorDrawableCompat indicatorDrawable;

    /**
     * Set in onMeasure and used to place the drawables.
     */
    private int width, height;

    private int minSize;

    private PointF center = new PointF();

    private float angle;

    private float density;

    public MagnetometerView(Context context) {
        super(context);
        loadDrawables();
    }

    private void loadDrawables() {
        // Screen density converts the 200dp preferred size into pixels in onMeasure.
        density = getResources().getDisplayMetrics().density;
        ringDrawable = VectorDrawableCompat.create(getResources(), R.drawable.diagnostic_magnetic_ring, null);
        indicatorDrawable = VectorDrawableCompat.create(getResources(), R.drawable.diagnostic_magnetic_indicator, null);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        // save and restore confine the rotation to the indicator; the ring is drawn before
        // rotating, so it stays fixed.
        canvas.save();
        ringDrawable.draw(canvas);
        canvas.rotate(angle, center.x, center.y);
        indicatorDrawable.draw(canvas);
        canvas.restore();
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Preferred size is 200dp, e.g. 400px at density 2, used unless the parent imposes a
        // limit.
        int desiredWidth = (int) (200 * density);
        int desiredHeight = (int) (200 * density);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthLimit = MeasureSpec.getSize(widthMeasureSpec);
        int heightLimit = MeasureSpec.getSize(heightMeasureSpec);

        //Measure Width
        if (widthMode == MeasureSpec.EXACTLY) {
            //Must be this size
            width = widthLimit;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            //Can't be bigger than...
            width = Math.min(desiredWidth, widthLimit);
        } else {
            //Be whatever you want
            width = desiredWidth;
        }

        //Measure Height
        if (heightMode == MeasureSpec.EXACTLY) {
            //Must be this size
            height = heightLimit;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            //Can't be bigger than...
            height = Math.min(desiredHeight, heightLimit);
        } else {
            //Be whatever you want
            height = desiredHeight;
        }
        // The smaller side bounds a square region, so the drawables keep their aspect ratio.
        // Example: 400x300 gives minSize 300 and centre (200,150); with 20px padding the radius is
        // 130 and the bounds are (70,20)-(330,280).
        minSize = Math.min(height, width);
        Timber.d("MagnetometrView:onMeasure: minSize: " + minSize);
        center.set(width / 2, height / 2);
        int xRadius = (int) ((minSize / 2) - getResources().getDimension(R.dimen.magnetometr_padding));
        int yRadius = (int) ((minSize / 2) - getResources().getDimension(R.dimen.magnetometr_padding));
        // Both drawables share identical bounds centred on center, so rotating about center spins
        // the indicator in place over the ring.
        ringDrawable.setBounds((int) (center.x - xRadius), (int) (center.y - yRadius), (int) (center.x + xRadius), (int) (center.y + yRadius));
        indicatorDrawable.setBounds((int) (center.x - xRadius), (int) (center.y - yRadius), (int) (center.x + xRadius), (int) (center.y + yRadius));

        //MUST CALL THIS
        setMeasuredDimension(width, height);
    }

    public void setAngle(float angle) {
        // Stored negated: canvas.rotate turns clockwise for positive degrees, so setAngle(90)
        // turns the indicator a quarter turn anticlockwise.
        this.angle = -angle;
        invalidate();
    }

}
