/*
 * Lists the device specification in a RecyclerView, filled by PhoneSpecAdapter from the info items
 * of a DeviceInfo built on this activity. onCreate binds the views and makes the toolbar the
 * action bar with an up arrow when the layout has one. Feature flags show the background and an
 * all-caps header, and dividers are added only when the background layout is off.
 */
package pl.fenroren.smartcare.ui.optimization;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import pl.fenroren.smartcare.camera.DeviceInfo;
import pl.fenroren.smartcare.settings.FeatureFlags;
import pl.fenroren.smartcare.ui.decoration.DividerDecoration;
import pl.fenroren.smartcare.ui.optimization.phonespec.PhoneSpecAdapter;
import pl.plus.diagnosticapp.R;

public class SpecificationActivity extends AppCompatActivity {
    protected Toolbar toolbar;

    protected RecyclerView specificationList;

    protected TextView titleText;

    protected View background;

    protected View header;

    protected PhoneSpecAdapter adapter;

    DeviceInfo specificationProvider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_phone_specification);
        specificationList = findViewById(R.id.rv_phone_specification);
        background = findViewById(R.id.phone_bg);
        toolbar = findViewById(R.id.toolbar);
        header = findViewById(R.id.phone_spec_header);
        titleText = findViewById(R.id.phone_spec_title);
        specificationProvider = new DeviceInfo(this);
        // The toolbar is treated as optional; without it, neither the action-bar title nor up
        // navigation is set.
        if (toolbar != null) {
            this.setSupportActionBar(toolbar);
            this.setTitle(getString(R.string.phone_specification));
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        if (FeatureFlags.isBackgroundLayoutEnabled()) {
            background.setVisibility(View.VISIBLE);
        }
        if (FeatureFlags.isHeaderLayoutEnabled()) {
            header.setVisibility(View.VISIBLE);
            titleText.setAllCaps(true);
        }

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // Info items are fetched once, here, so the list reflects the device state at the moment
        // the activity was created.
        adapter = new PhoneSpecAdapter(this, specificationProvider.getInfoItems());
        specificationList.setAdapter(adapter);
        specificationList.setLayoutManager(linearLayoutManager);
        // Dividers and the background layout exclude each other: the decoration is added only when
        // the background flag is off.
        if (!FeatureFlags.isBackgroundLayoutEnabled()) {
            DividerDecoration itemDecoration = new DividerDecoration(
                    this, R.drawable.list_divider,R.dimen.phone_specs_divider_padding);
            /**add dividers between RecyclerView's row items**/
            specificationList.addItemDecoration(itemDecoration);
        }
    }
}
