/*
 * Displays an HTML string resource whose id arrives in the "text_id" extra, with an optional
 * up-enabled toolbar titled from "toolbar_title".
 */
package pl.fenroren.smartcare.ui.about;

import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import pl.fenroren.smartcare.settings.FeatureFlags;
import pl.fenroren.smartcare.ui.BaseActivity;
import pl.plus.diagnosticapp.R;

public class TextActivity extends BaseActivity {

    protected TextView textView;

    protected Toolbar toolbar;

    protected View phoneBackground;

    protected String toolbarTitle;

    protected int textId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);
        textId = getIntent().getIntExtra("text_id", -1);
        toolbarTitle = getIntent().getStringExtra("toolbar_title");
        toolbar = findViewById(R.id.toolbar);
        phoneBackground = findViewById(R.id.phone_bg);
        textView = findViewById(R.id.text);
        // The toolbar is installed as the action bar only when a title was passed; without one
        // there is no title or up button.
        if (toolbarTitle != null) {
            setSupportActionBar(toolbar);
            setTitle(toolbarTitle);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        if (FeatureFlags.isPhoneBackgroundShown()) {
            phoneBackground.setVisibility(View.VISIBLE);
        }

        // The scrolling movement method lets the TextView scroll its own content.
        textView.setMovementMethod(new ScrollingMovementMethod());
        // Html.fromHtml turns the resource's markup into styled text.
        textView.setText(Html.fromHtml(getString(textId)));

    }
}
