/*
 * Robolectric tests of ReportFragment inside a bare themed AppCompatActivity. The tests cover the
 * empty screen and its Otto position event, and the switch to the report after the "open_report"
 * local broadcast. They also check the stored report's rows and summary tiles, and the share
 * action that exports a PDF and offers it through a content URI. One test forces an older SDK
 * level while a blocked export folder makes the export fail.
 */
package pl.fenroren.smartcare.ui.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import pl.fenroren.smartcare.DCApplication;
import pl.fenroren.smartcare.core.ReportController;
import pl.fenroren.smartcare.core.ReportPreferences;
import pl.fenroren.smartcare.events.PositionEvent;
import pl.plus.diagnosticapp.R;

@RunWith(RobolectricTestRunner.class)
public class ReportFragmentTest {

    private final Context context = RuntimeEnvironment.getApplication();

    public static class PositionRecorder {
        final List<Integer> positions = new ArrayList<>();

        @Subscribe
        public void onPosition(PositionEvent event) {
            positions.add(event.getPosition());
        }
    }

    /**
     * The AppCompat theme must be set before setup, because AppCompatActivity rejects a
     * non-AppCompat theme in onCreate. commitNow makes the fragment's views findable as soon as
     * this method returns.
     */
    private AppCompatActivity startReport() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(R.style.AppTheme);
        AppCompatActivity activity = controller.setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, ReportFragment.newInstance()).commitNow();
        return activity;
    }

    @Test
    public void emptyScreenButtonPostsPosition1AndOpenReportShowsTheSavedRun() {
        AppCompatActivity activity = startReport();
        // With no report stored, the empty screen is shown and the report screen is hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_report_screen).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.report_screen).getVisibility());

        PositionRecorder recorder = new PositionRecorder();
        DCApplication.bus.register(recorder);
        // The click posts one PositionEvent carrying position 1. The recorder is unregistered
        // straight after, so no later posts are recorded.
        activity.findViewById(R.id.report_make_diagnosis).performClick();
        DCApplication.bus.unregister(recorder);
        assertEquals(List.of(1), recorder.positions);

        // The end of the diagnostic chain: results saved, then "open_report" sent.
        ReportController controller = DCApplication.getDiagnostics(context);
        controller.startNewSnapshot();
        // Two sensor states are saved, so the report opened below is expected to list two rows.
        controller.setSensorState(106, true);
        controller.setSensorState(110, false);
        controller.saveSnapshot();
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("open_report"));
        // LocalBroadcastManager delivers through the main looper, so the receiver runs only on
        // this idle.
        ShadowLooper.idleMainLooper();

        assertEquals(View.GONE, activity.findViewById(R.id.empty_report_screen).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.report_screen).getVisibility());
        assertEquals(2, ((ViewGroup) activity.findViewById(R.id.report_device_list_layout)).getChildCount());
    }

    @Test
    public void storedReportShowsRowsAndTilesAndShareSendsThePdf() throws Exception {
        // The stored values are written before the fragment is created, which is when it reads
        // them to fill the report.
        ReportPreferences preferences = new ReportPreferences(context);
        preferences.setDate("2024.3.5");
        preferences.setModel("Pixel Test");
        preferences.setMicrophone(true);
        preferences.setAccelerometer(false);
        preferences.setGyroscope(true);
        AppCompatActivity activity = startReport();

        assertEquals("2024.3.5", text(activity.findViewById(R.id.report_date)));
        assertEquals("Pixel Test", text(activity.findViewById(R.id.report_phone)));
        ViewGroup rows = activity.findViewById(R.id.report_device_list_layout);
        assertEquals(3, rows.getChildCount());
        int[] names = {R.string.microphone, R.string.accelerometr, R.string.gyroscope};
        // A working device gets the checkbox_pos_pdf image and a failed one gets checkbox_neg, in
        // the row order microphone, accelerometer, gyroscope.
        int[] images = {R.drawable.checkbox_pos_pdf, R.drawable.checkbox_neg, R.drawable.checkbox_pos_pdf};
        for (int i = 0; i < 3; i++) {
            View row = rows.getChildAt(i);
            assertEquals(context.getString(names[i]), text(row.findViewById(R.id.item_device_report_title)));
            ImageView tick = row.findViewById(R.id.item_device_report_checkbox);
            assertEquals(images[i], shadowOf(tick.getDrawable()).getCreatedFromResId());
        }
        ViewGroup tiles = activity.findViewById(R.id.report_device_statistic_layout);
        // The first tile, titled sensors, reads 1 of 2: the gyroscope works and the accelerometer
        // does not. The second tile reads 1 of 1, which fits the microphone alone.
        assertEquals("1", text(tiles.getChildAt(0).findViewById(R.id.report_working_devices)));
        assertEquals("/2", text(tiles.getChildAt(0).findViewById(R.id.report_max_devices)));
        assertEquals(context.getString(R.string.sensors), text(tiles.getChildAt(0).findViewById(R.id.report_device_type_title)));
        assertEquals("1", text(tiles.getChildAt(1).findViewById(R.id.report_working_devices)));
        assertEquals("/1", text(tiles.getChildAt(1).findViewById(R.id.report_max_devices)));

        // Share wraps an ACTION_SEND in a chooser, and its stream is a content URI under the app's
        // provider authority.
        shadowOf(activity).clickMenuItem(R.id.report_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("pl.plus.diagnosticapp", uri.getAuthority());

        // The exported file is written under the files directory before it is shared.
        assertTrue(new File(context.getFilesDir(), "DigitalCare/cert.pdf").length() > 0);
        String pdf;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            // ISO-8859-1 maps each byte to one char, so the binary PDF can be searched as text.
            pdf = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
        }
        assertTrue(pdf.startsWith("%PDF"));
        // PDF string literals are written in parentheses, so these find the model string and the
        // "1/2" tile text inside the document.
        assertTrue(pdf.contains("(Pixel Test)"));
        assertTrue(pdf.contains("(1/2)"));
    }

    @Test
    public void shareOnAnOlderSystemSendsNothingWhenTheExportFails() throws Exception {
        ReportPreferences preferences = new ReportPreferences(context);
        preferences.setDate("2024.3.5");
        preferences.setModel("Pixel Test");
        preferences.setMicrophone(true);
        // A plain file where the report folder belongs makes the export fail.
        assertTrue(new File(context.getFilesDir(), "Report").createNewFile());
        AppCompatActivity activity = startReport();

        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to API 18 only around the click and is restored in finally, even when
        // the click throws.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.JELLY_BEAN_MR2);
        try {
            shadowOf(activity).clickMenuItem(R.id.report_share);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // The export failed, so no chooser or other activity was started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Throws ClassCastException if the view is not a TextView.
     */
    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
