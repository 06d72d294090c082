/*
 * Robolectric tests of the phone specification screen and of the rows that DeviceInfo builds for
 * it. The first test compares the screen's list with a freshly built DeviceInfo list for the same
 * activity rather than with fixed text. The second test registers one fake back camera through the
 * camera2 shadow and checks that its sensitivity range appears as the minimum and maximum ISO
 * rows.
 */
package pl.fenroren.smartcare.ui.optimization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.util.Range;
import android.util.Size;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.fenroren.smartcare.camera.DeviceInfo;
import pl.fenroren.smartcare.ui.decoration.DividerDecoration;
import pl.fenroren.smartcare.ui.optimization.model.InfoItem;
import pl.plus.diagnosticapp.R;

@RunWith(RobolectricTestRunner.class)
public class SpecificationActivityTest {

    @Test
    public void listShowsDeviceInfoRowsWithDividers() {
        SpecificationActivity activity = Robolectric.buildActivity(SpecificationActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // The expected rows come from a new DeviceInfo on the same context, so the check covers
        // the binding of the rows and not the values themselves.
        List<InfoItem> items = new DeviceInfo(activity).getInfoItems();
        RecyclerView list = activity.findViewById(R.id.rv_phone_specification);

        assertEquals(activity.getString(R.string.phone_specification), activity.getTitle().toString());
        assertEquals(items.size(), list.getAdapter().getItemCount());
        // The first decoration added to the list is a DividerDecoration.
        assertTrue(list.getItemDecorationAt(0) instanceof DividerDecoration);
        // The first row and, scrolled to, the last one
        for (int i : new int[]{0, items.size() - 1}) {
            // RecyclerView binds only visible rows. Scrolling and then idling makes the holder
            // exist; without it, findViewHolderForAdapterPosition could return null for the last
            // row.
            list.scrollToPosition(i);
            ShadowLooper.idleMainLooper();
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(items.get(i).getName(), ((TextView) row.findViewById(R.id.item_phone_spec_name)).getText().toString());
            assertEquals(items.get(i).getValue(), ((TextView) row.findViewById(R.id.item_phone_spec_value)).getText().toString());
        }
    }

    @Test
    public void isoRowsShowBothEndsOfTheBackCameraRange() {
        Application app = RuntimeEnvironment.getApplication();
        // Builds the characteristics of a back-facing lens with one 1920 by 1080 output size, no
        // scene modes and a sensitivity range of 100 to 3200. The camera is registered under id
        // "0".
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics characteristics = shadowOf(back);
        characteristics.set(CameraCharacteristics.LENS_FACING, CameraMetadata.LENS_FACING_BACK);
        characteristics.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(ImageFormat.PRIVATE, new Size(1920, 1080)).build());
        characteristics.set(CameraCharacteristics.CONTROL_AVAILABLE_SCENE_MODES, new int[0]);
        characteristics.set(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE, new Range<>(100, 3200));
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", back);

        // Rows are keyed by their name, so a later row with the same name would replace an earlier
        // one.
        Map<String, String> rows = new HashMap<>();
        for (InfoItem item : new DeviceInfo(app).getInfoItems()) {
            rows.put(item.getName(), item.getValue());
        }
        // The range ends are shown as plain decimal strings: 100 and 3200.
        assertEquals("100", rows.get(app.getString(R.string.min_camera_iso)));
        assertEquals("3200", rows.get(app.getString(R.string.max_camera_iso)));
    }
}
