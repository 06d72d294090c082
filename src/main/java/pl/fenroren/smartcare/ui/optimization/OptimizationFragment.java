/*
 * Shows battery level, CPU usage and storage use as statistic tiles, and opens a phone
 * specification screen. Battery level comes from a receiver for the sticky battery-changed
 * broadcast, which is registered on each resume and on each battery-tile tap and unregisters
 * itself once it has read a level. CPU usage arrives as CpuUsage objects through an Otto
 * @Subscribe method, while the DeviceMonitor is started in onStart and stopped in onStop. Storage
 * figures are read from the same monitor on resume and when the storage tile is tapped. Feature
 * flags decide the storage label style, the specification icon and whether the debug view is
 * shown.
 */
package pl.fenroren.smartcare.ui.optimization;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.otto.Subscribe;

import java.util.List;

import pl.fenroren.smartcare.camera.CpuUsage;
import pl.fenroren.smartcare.camera.DeviceMonitor;
import pl.fenroren.smartcare.settings.FeatureFlags;
import pl.fenroren.smartcare.ui.BaseFragment;
import pl.fenroren.smartcare.ui.custom.StatisticView;
import pl.plus.diagnosticapp.R;
import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Fragment for getting informations about available components in device like: rom memory, cpu or battery status.
 */
public class OptimizationFragment extends BaseFragment implements EasyPermissions.PermissionCallbacks {
    protected StatisticView batteryButton;

    protected StatisticView processorButton;

    protected StatisticView storageButton;

    protected StatisticView specificationButton;

    protected View debugView;

    private BroadcastReceiver batteryReceiver;

    /**
     * Shared by two jobs: the CPU sampling started and stopped with the fragment, and the storage
     * readings in updateStorageStatistic.
     */
    DeviceMonitor cpuMonitor = new DeviceMonitor();

    private BroadcastReceiver createBatteryReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The spinner stops on any delivery, even one without a usable level; in that case
                // the tile keeps its old text and the receiver stays registered.
                batteryButton.stopSpin();
                if (intent != null) {
                    int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                    // Only a real level ends the one-shot read: level 57 shows "57%" and the
                    // receiver unregisters, so later battery broadcasts leave the tile alone until
                    // it is registered again.
                    if (level != -1) {
                        batteryButton.setMainText(String.format("%d%%", level));
                        try {
                            // The catch swallows the exception thrown when this receiver is no
                            // longer registered with the context.
                            getContext().unregisterReceiver(batteryReceiver);
                        } catch (IllegalArgumentException e) {
                            // receiver was not registered
                        }
                    }
                }
            }
        };
    }

    public static OptimizationFragment newInstance() {
        return new OptimizationFragment();
    }

    /**
     * Used space is total minus free. For example, a total of 64 GB with 16 GB free gives 48 used,
     * and 100*48/64 = 75, shown as "75%", with alt text "48.00 GB / 64.00 GB" unless simple
     * statistics swap in the plain storage label. The int cast truncates, so 74.9 shows as "74%".
     */
    private void updateStorageStatistic() {
        float freeStorage = cpuMonitor.getFreeStorageGb(getContext());
        float totalStorage = cpuMonitor.getTotalStorageGb(getContext());
        float usedStorage = totalStorage - freeStorage;

        if (FeatureFlags.isSimpleStatisticsEnabled()) {
            storageButton.setAltText(getString(R.string.storage));
        } else {
            storageButton.setAltText(String.format("%.2f GB / %.2f GB", usedStorage, totalStorage));
        }
        storageButton.setMainText(String.format("%d%%", (int) (100 * usedStorage / totalStorage)));
        storageButton.stopSpin();
    }

    /**
     * ACTION_BATTERY_CHANGED is sticky, so registering hands the current battery state to the
     * receiver straight away; this is why a resume or a tap gives an immediate reading.
     */
    private void registerBatteryReceiver() {
        IntentFilter batteryLevelFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        getContext().registerReceiver(batteryReceiver, batteryLevelFilter);
    }

    /**
     * Battery and storage are read again each time the fragment comes back to the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        registerBatteryReceiver();
        updateStorageStatistic();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The shown value resets to "0%" before each monitor start. The monitor is stopped again
        // in onStop().
        processorButton.setMainText("0%");
        cpuMonitor.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        cpuMonitor.stop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragmnet_optimalization, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        batteryButton = view.findViewById(R.id.optimization_battery_button);
        processorButton = view.findViewById(R.id.optimization_proc_button);
        storageButton = view.findViewById(R.id.optimization_storage_button);
        specificationButton = view.findViewById(R.id.optimization_phone_specification_button);
        debugView = view.findViewById(R.id.optimization_debug_view);
        // Created here, before onResume or any battery tap can register it, so
        // registerBatteryReceiver has a receiver to pass.
        batteryReceiver = createBatteryReceiver();
        if (FeatureFlags.isSimpleStatisticsEnabled()) {
            specificationButton.hideTopIcon();
        }

        if (FeatureFlags.isHeaderLayoutEnabled()) {
            debugView.setVisibility(View.VISIBLE);
        }

        batteryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registerBatteryReceiver();
            }
        });

        specificationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OptimizationFragment.this.startActivity(new Intent(getActivity(), SpecificationActivity.class));
            }
        });

        processorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This only calls start on the monitor again; the tile text changes when the next
                // CpuUsage event arrives.
                cpuMonitor.start();
            }
        });

        storageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateStorageStatistic();
            }
        });


    }

    /**
     * Switches to the UI thread because views may only be touched there. The null check drops
     * events that come before onViewCreated has bound the tile. For example, a usage of 12.34 is
     * shown as "12.3%".
     */
    @Subscribe
    public void onCpuMeasured(final CpuUsage usage) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (processorButton != null) {
                    processorButton.stopSpin();
                    processorButton.setMainText(String.format("%.1f%%", usage.getCpuUsage()));
                }
            }
        });
    }

    /**
     * A denial leaves the screen unchanged.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        //do nothing
    }

    @Override
    @AfterPermissionGranted(1)
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Only request code 1 has an action, which opens SpecificationActivity; any other granted
        // request is ignored.
        switch (requestCode) {
            case 1:
                getActivity().startActivity(new Intent(getActivity(), SpecificationActivity.class));
                break;
        }
    }
}
