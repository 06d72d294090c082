/*
 * Compound view showing progress through a fixed 11-page diagnostic as a CompletionProgressBar
 * plus a text line. setPageNumber clamps the page to 1..11, then turns it into a bar percentage
 * and formats the text from the same page and the total.
 */
package pl.fenroren.smartcare.ui.diagnostic.progress;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.Locale;

import pl.plus.diagnosticapp.R;

public class DiagnoseProgressView extends LinearLayout {

    private TextView textView;
    private CompletionProgressBar progressBar;

    public DiagnoseProgressView(Context context) {
        super(context);
        initView(null);
    }

    public DiagnoseProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    public DiagnoseProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(attrs);
    }

    private void initView(AttributeSet attributeSet) {
        inflate(getContext(), R.layout.view_diagnose_progress, this);

        progressBar = findViewById(R.id.completion_progress_bar);
        textView = findViewById(R.id.text_view);

        // Only views inflated from XML carry attributes; a view created in code keeps the bar's
        // own colorPrimary paint.
        if (attributeSet != null) {
            // The bar colour defaults to colorPrimary.
            TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(attributeSet, R.styleable.DiagnoseProgressView, 0, 0);
            int color = typedArray.getColor(R.styleable.DiagnoseProgressView_progressBarColor, ContextCompat.getColor(getContext(), R.color.colorPrimary));
            progressBar.setColor(color);
            // The TypedArray is recycled once the colour has been read.
            typedArray.recycle();
        }
    }

    private void setIndicatorProgress(int page) {
        // Page over 11 as a percentage: page 3 gives 27.27, which the bar truncates to 27, and
        // page 11 gives 100.
        progressBar.setProgress(((double) page / 11) * 100);
    }

    private void setText(int page) {
        // The string resource takes the current page and the total of 11 as its two format
        // arguments.
        textView.setText(String.format(
                Locale.getDefault(),
                getContext().getString(R.string.diagnose_progress_text),
                page, 11));
    }

    public void setPageNumber(int pageNumber) {
        int page;
        // Zero, negative and too-large numbers are clamped, so 0 shows page 1 and 15 shows page
        // 11.
        if (pageNumber <= 1) {
            page = 1;
        } else if (pageNumber >= 11) {
            page = 11;
        } else {
            page = pageNumber;
        }

        setIndicatorProgress(page);
        setText(page);
    }
}
