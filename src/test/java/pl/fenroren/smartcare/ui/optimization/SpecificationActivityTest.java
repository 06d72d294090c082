package pl.fenroren.smartcare.ui.optimization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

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
        List<InfoItem> items = new DeviceInfo(activity).getInfoItems();
        RecyclerView list = activity.findViewById(R.id.rv_phone_specification);

        assertEquals(activity.getString(R.string.phone_specification), activity.getTitle().toString());
        assertEquals(items.size(), list.getAdapter().getItemCount());
        assertTrue(list.getItemDecorationAt(0) instanceof DividerDecoration);
        // The first row and, scrolled to, the last one
        for (int i : new int[]{0, items.size() - 1}) {
            list.scrollToPosition(i);
            ShadowLooper.idleMainLooper();
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(items.get(i).getName(), ((TextView) row.findViewById(R.id.item_phone_spec_name)).getText().toString());
            assertEquals(items.get(i).getValue(), ((TextView) row.findViewById(R.id.item_phone_spec_value)).getText().toString());
        }
    }
}
