/*
 * Builds a tappable statistic tile from the view_statistic layout and configures it from
 * StatisticView attributes. On release of a touch, the button icon starts a one-second linear spin
 * that repeats up to 10 times. stopSpin does not cancel the animation directly: it notifies the
 * finish listener and clears spinning, and the animation listener cancels at the next repeat. The
 * circles are looked up only outside the flat layout.
 */
package pl.fenroren.smartcare.ui.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import pl.fenroren.smartcare.settings.FeatureFlags;
import pl.plus.diagnosticapp.R;

/**
 * Tappable statistic tile. Its button icon spins after a tap, and its icons, texts and sizes come
 * from its StatisticView attributes.
 */
public class StatisticView extends FrameLayout implements View.OnTouchListener {

    private ImageView buttonIcon;

    /**
     * Stays null in the flat layout, so getLargeCircle and getSmallCircle return null there.
     */
    private ImageView largeCircle;

    private ImageView smallCircle;

    private ImageView topIcon;

    private TextView altText;

    private TextView mainText;

    /**
     * Created only when attributes are given and statisticSpin is not false; while null, startSpin
     * does nothing.
     */
    private RotateAnimation spinAnimation;


    private OnAnimFinishListener finishListener;

    /**
     * Blocks startSpin from restarting an animation already running; checked on each repeat to
     * decide whether to cancel.
     */
    private boolean spinning = false;

    public StatisticView(Context context) {
        // With null attributes only the layout and touch listener are set up; no spin is created,
        // so taps do not animate.
        this(context, null);
    }

    public StatisticView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // applyAttributes inflates first, and every child lookup and later setter depends on that.
        applyAttributes(context, attrs);
    }

    public StatisticView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAttributes(context, attrs);
    }

    private void inflateLayout(Context context) {
        // Inflating with this as root attaches the layout's views directly under the frame.
        inflate(context, R.layout.view_statistic, this);
        if (!FeatureFlags.isFlatLayout()) {
            largeCircle = findViewById(R.id.statistic_large_circle);
            smallCircle = findViewById(R.id.statistic_small_circle);
        }
        topIcon = findViewById(R.id.statistic_top_icon);
        buttonIcon = findViewById(R.id.statistic_button);
        mainText = findViewById(R.id.statistic_main_text);
        altText = findViewById(R.id.statistic_help_text);

    }

    private void applyAttributes(Context context, AttributeSet attrs) {
        inflateLayout(context);
        if (attrs != null) {
            TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.StatisticView, 0, 0);
            // A resource id of 0 means the attribute was not set.
            int topResource = typedArray.getResourceId(R.styleable.StatisticView_statisticTopIcon, 0);
            if (topResource != 0) {
                topIcon.setImageResource(topResource);
            } else {
                topIcon.setVisibility(GONE);
                // In the flat layout, a missing top icon also zeroes the help text's left margin.
                // The cast requires altText's parent to be a LinearLayout.
                if (FeatureFlags.isFlatLayout()) {
                    // Tweak layout if no top icon
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) altText.getLayoutParams();
                    params.setMargins(0, params.topMargin, params.rightMargin, params.bottomMargin);
                }
            }
            int buttonResource = typedArray.getResourceId(R.styleable.StatisticView_statisticButtonIcon, 0);
            if (buttonResource != 0) {
                buttonIcon.setImageResource(buttonResource);
            }
            // An unset text attribute yields null, which leaves the TextView empty.
            mainText.setText(typedArray.getText(R.styleable.StatisticView_statisticMainText));
            altText.setText(typedArray.getText(R.styleable.StatisticView_statisticHelpText));
            int defaultMainSize = context.getResources().getDimensionPixelSize(R.dimen.statistic_main_text_size);
            // getDimensionPixelSize already converts to pixels, so the size is applied as px; e.g.
            // 16sp at scaled density 2 becomes 32px, with no double scaling.
            mainText.setTextSize(TypedValue.COMPLEX_UNIT_PX, typedArray.getDimensionPixelSize(R.styleable.StatisticView_statisticMainTextSize, defaultMainSize));
            int defaultAltSize = context.getResources().getDimensionPixelSize(R.dimen.statistic_help_text_size);
            altText.setTextSize(TypedValue.COMPLEX_UNIT_PX, typedArray.getDimensionPixelSize(R.styleable.StatisticView_statisticHelpTextSize, defaultAltSize));
            // Spinning is on by default; only an explicit false skips creating the animation.
            if (typedArray.getBoolean(R.styleable.StatisticView_statisticSpin, true)) {
                createSpinAnimation();
            }

            if (typedArray.getBoolean(R.styleable.StatisticView_statisticMainAllCaps, false)) {
                mainText.setAllCaps(true);
            }

            if (typedArray.getBoolean(R.styleable.StatisticView_statisticMainSansSerif, false)) {
                mainText.setTypeface(Typeface.SANS_SERIF);
            }
        }
        setOnTouchListener(this);
    }

    private void createSpinAnimation() {
        // A full turn about the icon's own centre (0.5 relative on both axes).
        spinAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        spinAnimation.setDuration(1000);
        // Ten repeats mean at most 11 turns, about 11 seconds, if stopSpin is never called.
        spinAnimation.setRepeatCount(10);
        spinAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // The cancel happens only at a repeat boundary, so after stopSpin the icon can
                // keep turning for up to one second.
                if (!spinning) {
                    animation.cancel();
                }
            }
        });
        spinAnimation.setInterpolator(new LinearInterpolator());
    }

    public void hideTopIcon() {
        topIcon.setVisibility(GONE);
    }

    public void startSpin() {
        // Needs an animation and no spin already running, so repeated taps do not restart the
        // turn.
        if (spinAnimation != null && !spinning) {
            spinning = true;
            buttonIcon.startAnimation(spinAnimation);
        }
    }

    public void stopSpin() {
        // The listener fires immediately, before the icon has visibly stopped.
        if (finishListener != null) {
            finishListener.onAnimFinished();
        }
        spinning = false;
    }

    public String getAltText() {
        return altText.getText().toString();
    }

    public ImageView getButtonIcon() {
        return buttonIcon;
    }

    public ImageView getLargeCircle() {
        return largeCircle;
    }

    public TextView getMainText() {
        return mainText;
    }

    public ImageView getSmallCircle() {
        return smallCircle;
    }

    public String getText() {
        return mainText.getText().toString();
    }

    public ImageView getTopIcon() {
        return topIcon;
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only the release of a touch starts the spin. Returning false leaves the event
        // unconsumed, so the view's normal touch and click handling still runs.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            startSpin();
        }
        return false;
    }

    public void setAltText(String text) {
        altText.setText(text);
    }

    public void setAnimFinisCallback(OnAnimFinishListener finishListener) {
        this.finishListener = finishListener;
    }

    public void setMainText(String text) {
        mainText.setText(text);
    }

    public interface OnAnimFinishListener {
        void onAnimFinished();
    }
}
