package pl.fenroren.smartcare.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import pl.fenroren.smartcare.settings.FeatureFlags;
import pl.fenroren.smartcare.ui.about.AboutFragment;
import pl.fenroren.smartcare.ui.diagnostic.DiagnosticFragment;
import pl.fenroren.smartcare.ui.optimization.OptimizationFragment;
import pl.fenroren.smartcare.ui.report.ReportFragment;

/**
 * The pages behind the bottom tabs, in tab order: 0 optimization, 1 diagnostic, 2 report and 3
 * about, the last only when the about tab is not hidden.
 */
public class MainPagerAdapter extends FragmentPagerAdapter {

    public MainPagerAdapter(FragmentManager fragmentManager, int behavior) {
        super(fragmentManager, behavior);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return OptimizationFragment.newInstance();
            case 1:
                return new DiagnosticFragment();
            case 2:
                return ReportFragment.newInstance();
            default:
                return AboutFragment.newInstance();
        }
    }

    @Override
    public int getCount() {
        return FeatureFlags.isAboutTabHidden() ? 3 : 4;
    }
}
