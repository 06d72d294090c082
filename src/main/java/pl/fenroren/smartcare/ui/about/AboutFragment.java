/*
 * Shows the About screen. Its buttons open URLs held in string resources in an external viewer
 * through ACTION_VIEW. A licence button, present outside the gradient theme, opens TextActivity
 * with a string id and title passed as "text_id" and "toolbar_title" extras, the keys TextActivity
 * reads.
 */
package pl.fenroren.smartcare.ui.about;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import pl.fenroren.smartcare.settings.FeatureFlags;
import pl.plus.diagnosticapp.R;

public class AboutFragment extends Fragment {

    protected View footerView;

    protected TextView footerText;

    /**
     * The extra keys must match those read in TextActivity.onCreate, or the text screen gets no
     * title and the -1 id default.
     */
    private void openTextScreen(int textId, String title) {
        Intent intent = new Intent(getContext(), TextActivity.class);
        intent.putExtra("toolbar_title", title);
        intent.putExtra("text_id", textId);
        startActivity(intent);
    }

    /**
     * The resource id is resolved to its string here, so each button only names which URL resource
     * to open.
     */
    private void openUrl(int urlId) {
        String urlString = getString(urlId);
        Uri uri = Uri.parse(urlString);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);
        startActivity(intent);
    }

    public static AboutFragment newInstance() {
        return new AboutFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false; the fragment manager adds the returned view to the container
        // itself.
        return inflater.inflate(R.layout.fragment_about, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        footerView = view.findViewById(R.id.about_footer);
        footerText = view.findViewById(R.id.about_footer_text);
        // The footer and its text are only made visible here; without the flag they keep whatever
        // visibility the layout gives them.
        if (FeatureFlags.isAboutFooterShown()) {
            footerView.setVisibility(View.VISIBLE);
            footerText.setVisibility(View.VISIBLE);
        }
        view.findViewById(R.id.about_service_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUrl(R.string.about_service_url);
            }
        });
        view.findViewById(R.id.how_notify_damage_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUrl(R.string.how_to_report_damage_url);
            }
        });
        view.findViewById(R.id.regulation_service_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUrl(R.string.regulation_service_url);
            }
        });
        view.findViewById(R.id.regulation_app_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUrl(R.string.regulation_app_url);
            }
        });

        // The licence button is wired and shown only outside the gradient theme.
        if (!FeatureFlags.isGradientTheme()) {
            Button licence = view.findViewById(R.id.licence_button);
            licence.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button's own label becomes the text screen's title; the cast holds
                    // because a Button is a TextView.
                    openTextScreen(R.string.licence_text, ((TextView) v).getText().toString());
                }
            });
            licence.setVisibility(View.VISIBLE);
        }

    }
}
