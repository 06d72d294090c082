/*
 * Opens MainActivity on the about page via a bus event, then checks that each link button starts a
 * view intent for its URL resource and that the licence button opens TextActivity with the
 * button's label as title and the licence HTML as body.
 */
package pl.fenroren.smartcare.ui.about;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import pl.fenroren.smartcare.DCApplication;
import pl.fenroren.smartcare.events.PositionEvent;
import pl.fenroren.smartcare.ui.MainActivity;
import pl.plus.diagnosticapp.R;

@RunWith(RobolectricTestRunner.class)
public class AboutFragmentTest {

    @Test
    public void linkButtonsOpenUrlsAndLicenceOpensText() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // Page 3 is the about page; its buttons exist in the view tree only once it is shown.
        DCApplication.bus.post(new PositionEvent(3));

        // Each row pairs a button id with the string resource of the URL it must open.
        int[][] links = {
                {R.id.about_service_button, R.string.about_service_url},
                {R.id.how_notify_damage_button, R.string.how_to_report_damage_url},
                {R.id.regulation_service_button, R.string.regulation_service_url},
                {R.id.regulation_app_button, R.string.regulation_app_url}};
        for (int[] link : links) {
            main.findViewById(link[0]).performClick();
            // Each lookup takes the intent from that click, so each row checks its own button.
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(main.getString(link[1]), intent.getDataString());
        }

        Button licence = main.findViewById(R.id.licence_button);
        assertEquals(View.VISIBLE, licence.getVisibility());
        licence.performClick();
        TextActivity text = Robolectric.buildActivity(TextActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(licence.getText().toString(), text.toolbar.getTitle().toString());
        // The licence resource is HTML, so the expected text is its rendered plain form, not the
        // raw markup.
        assertEquals(Html.fromHtml(main.getString(R.string.licence_text)).toString(), text.textView.getText().toString());
        // Destroying the activity takes it off the static bus before other tests post to it.
        controller.pause().stop().destroy();
    }
}
