/*
 * Renders the diagnosis report held by a ReportController: the model and date of the last
 * snapshot, one row per sensor item marked as working or failed, and two working-over-total tiles
 * for sensors and inside devices. refreshView is the single redraw path. It runs once the views
 * are bound and again on each local "open_report" broadcast, switching between the report screen
 * and the empty screen depending on whether a snapshot exists. Once a snapshot exists the options
 * menu is turned on. Sharing sends one PDF on KitKat and newer, or four exported files on older
 * versions, as FileProvider URIs through a chooser.
 */
package pl.fenroren.smartcare.ui.report;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.base.BaseDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import pl.fenroren.smartcare.DCApplication;
import pl.fenroren.smartcare.events.PositionEvent;
import pl.fenroren.smartcare.core.ReportController;
import pl.fenroren.smartcare.core.ReportPdfGenerator;
import pl.fenroren.smartcare.core.ReportSnapshot;
import pl.fenroren.smartcare.settings.FeatureFlags;
import pl.fenroren.smartcare.ui.BaseFragment;
import pl.fenroren.smartcare.ui.report.item.ReportDeviceItem;
import pl.fenroren.smartcare.ui.report.model.ReportStatisticItem;
import pl.plus.diagnosticapp.R;

/**
 * Full screen fragment which contains report details and buttons
 */
public class ReportFragment extends BaseFragment {
    LinearLayout deviceStatisticLayout;

    LinearLayout deviceListLayout;

    TextView dateText;

    TextView phoneText;

    TextView headerDayText;

    Button restartButton;

    protected ViewGroup emptyReportScreen;

    protected ViewGroup reportScreen;

    protected ReportController reportRepository;

    protected ReportPdfGenerator reportExporter;

    private LayoutInflater layoutInflater;

    public static ReportFragment newInstance() {
        return new ReportFragment();
    }

    /**
     * Without a snapshot it returns early, leaving the date, phone and rows as they were.
     * Otherwise all rows are rebuilt from scratch, and removeAllViews keeps repeated refreshes
     * from stacking duplicate rows.
     */
    private void fillDeviceList() {
        ReportSnapshot rs = reportRepository.getSnapshot();
        if (rs == null) {
            return;
        }

        dateText.setText(rs.getDate());
        phoneText.setText(rs.getModel());

        List<ReportDeviceItem> rdi = reportRepository.buildSensorItems(getContext());
        deviceListLayout.removeAllViews();
        for (ReportDeviceItem r : rdi) {
            // Inflated with a null parent, so the row is attached below by addView rather than by
            // the inflater.
            View itemLayout = layoutInflater.inflate(R.layout.item_report_device, null, false);
            ImageView tick = itemLayout.findViewById(R.id.item_device_report_checkbox);
            TextView title = itemLayout.findViewById(R.id.item_device_report_title);
            // The tick keeps its layout image for working items; only failed items switch to the
            // negative checkbox.
            if (!r.isWorking()) {
                tick.setImageResource(R.drawable.checkbox_neg);
            }
            title.setText(r.getName());
            deviceListLayout.addView(itemLayout);
        }
    }

    /**
     * Builds two tiles, sensors and inside devices, each a working count over a total. Unlike
     * fillDeviceList this does not check for a snapshot, so the counts are redrawn on every
     * refresh.
     */
    private void fillStatistics() {
        List<ReportStatisticItem> statistics = new ArrayList<>();
        statistics.add(new ReportStatisticItem(
                        reportRepository.countWorkingSensors(),
                        reportRepository.countSensors(),
                        getString(R.string.sensors))
        );
        statistics.add(new ReportStatisticItem(
                        reportRepository.countWorkingDeviceSensors(),
                        reportRepository.countDeviceSensors(),
                        getString(R.string.inside_devices)));

        // Both tiles share one params object with zero width and weight 0.5, so the two split the
        // row's width equally.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.weight = 0.5f;

        deviceStatisticLayout.removeAllViews();
        for (ReportStatisticItem rsi : statistics) {
            View itemLayout = layoutInflater.inflate(R.layout.item_report_statistic, null, false);
            TextView workingDev = itemLayout.findViewById(R.id.report_working_devices),
                    maxDev = itemLayout.findViewById(R.id.report_max_devices),
                    title = itemLayout.findViewById(R.id.report_device_type_title);
            workingDev.setText(String.valueOf(rsi.getWorkingCount()));
            // The maximum is prefixed with a slash, so the two views read, for example, "4" and
            // "/5".
            maxDev.setText(String.format("/%s", rsi.getMaxCount()));
            title.setText(rsi.getTitle());

            if (FeatureFlags.isReportColoringEnabled()) {
                //TODO: refactor me
                boolean isOk = rsi.getWorkingCount() >= rsi.getMaxCount();
                int color = !isOk ? R.color.report_fail : R.color.report_ok;
                workingDev.setTextColor(ContextCompat.getColor(requireContext(), color));
                maxDev.setTextColor(ContextCompat.getColor(requireContext(), color));
            }

            itemLayout.setLayoutParams(params);
            deviceStatisticLayout.addView(itemLayout);
        }
    }

    /**
     * Re-renders the screen on every "open_report" broadcast. It is registered in onCreate and
     * unregistered in onDestroy.
     */
    private BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshView();
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Must pass the same instance that was registered in onCreate.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(statusReceiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_report, container, false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.report_menu, menu);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emptyReportScreen = view.findViewById(R.id.empty_report_screen);
        reportScreen = view.findViewById(R.id.report_screen);
        deviceStatisticLayout = view.findViewById(R.id.report_device_statistic_layout);
        deviceListLayout = view.findViewById(R.id.report_device_list_layout);
        phoneText = view.findViewById(R.id.report_phone);
        dateText = view.findViewById(R.id.report_date);
        headerDayText = view.findViewById(R.id.report_header_day);
        restartButton = view.findViewById(R.id.report_restart_diagnosis);

        // The repository is set before refreshView runs below, because refreshView reads it
        // straight away; calling refreshView earlier would find it null.
        this.reportRepository = DCApplication.getDiagnostics(getContext());
        reportExporter = new ReportPdfGenerator(reportRepository, getContext());
        layoutInflater = LayoutInflater.from(getContext());

        if (FeatureFlags.isHeaderLayoutEnabled()) {
            headerDayText.setVisibility(View.GONE);
        } else {
            // When the header layout flag is off, the header shows today's date in the Joda
            // pattern "d-M-Y": day and month without zero padding, then year of era.
            BaseDateTime clock = new DateTime();
            DateTimeFormatter dateFormat = DateTimeFormat.forPattern("d-M-Y");
            headerDayText.setText(String.format(getString(R.string.report_screen_header_day), dateFormat.print(clock.getMillis())));
        }
        refreshView();

        view.findViewById(R.id.report_make_diagnosis).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This click only posts a PositionEvent on the bus.
                DCApplication.bus.post(new PositionEvent(1));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The share item always returns true, even when no file could be produced, so the
        // selection counts as handled; every other item goes to the superclass.
        boolean ret = false;
        if (item.getItemId() == R.id.report_share) {
            Intent shareIntent = new Intent();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                shareIntent.setAction(Intent.ACTION_SEND);

                // A null PDF ends the action with no chooser shown.
                File pdfFile = reportExporter.generatePdf();
                if (pdfFile == null) {
                    return true;
                }
                // The package name serves as the FileProvider authority, and getUriForFile needs a
                // provider declared with exactly that authority.
                Uri pdfUri = FileProvider.getUriForFile(getContext(), getContext().getPackageName(),  pdfFile);
                shareIntent.putExtra(Intent.EXTRA_STREAM, pdfUri);
            } else {
                shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                File[] sendFiles = new File[0];

                try {
                    sendFiles = reportExporter.exportReportFiles();
                } catch (IOException ex) {
                    ex.printStackTrace();
                    // Without the exported files there is nothing to share.
                    return true;
                }

                // Exactly the first four exported files are shared, so exportReportFiles must
                // return at least four of them or the indexing below fails.
                ArrayList<Uri> fileUris = new ArrayList<>();
                fileUris.add(FileProvider.getUriForFile(getContext(), getContext().getPackageName(),  sendFiles[0]));
                fileUris.add(FileProvider.getUriForFile(getContext(), getContext().getPackageName(),  sendFiles[1]));
                fileUris.add(FileProvider.getUriForFile(getContext(), getContext().getPackageName(),  sendFiles[2]));
                fileUris.add(FileProvider.getUriForFile(getContext(), getContext().getPackageName(),  sendFiles[3]));

                shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, fileUris);
            }
            // The MIME type follows the same version split as above: application/pdf for the
            // single PDF, and text/plain for the multi-file share.
            shareIntent.setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? "application/pdf" : "text/plain");
            startActivity(Intent.createChooser(shareIntent, getString(R.string.report_share_choose_option)));
            ret = true;
        } else {
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate instead of onViewCreated, so the receiver stays in place for the
        // fragment's whole lifetime until onDestroy.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(statusReceiver, new IntentFilter("open_report"));
    }

    /**
     * hasSnapshot drives three things: the options menu, which is only ever turned on here and
     * never off; the report screen versus the empty screen; and, under either layout flag, the
     * restart button. The restart button is null-checked because findViewById returns null when
     * the layout has no such view.
     */
    public void refreshView() {
        if (reportRepository.hasSnapshot()) {
            setHasOptionsMenu(true);
            getActivity().invalidateOptionsMenu();
        }
        reportScreen.setVisibility(reportRepository.hasSnapshot() ? View.VISIBLE : View.GONE);
        if (FeatureFlags.isBackgroundLayoutEnabled() || FeatureFlags.isHeaderLayoutEnabled()) {
            if (restartButton != null) {
                restartButton.setVisibility(reportRepository.hasSnapshot() ? View.VISIBLE : View.GONE);
            }
        }
        emptyReportScreen.setVisibility(reportRepository.hasSnapshot() ? View.GONE : View.VISIBLE);

        // Both fills run even with no snapshot; fillDeviceList then returns at once, while
        // fillStatistics still redraws the counts.
        fillDeviceList();
        fillStatistics();
    }
}
