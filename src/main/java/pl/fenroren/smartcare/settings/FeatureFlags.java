/*
 * Every switch returns a constant, so each caller's check goes the same way on every run and no
 * state or setting is read. isStandardLayout is the one switch that returns true.
 */
package pl.fenroren.smartcare.settings;

/**
 * The app's one set of layout and behaviour switches: the standard layout, with every optional
 * view and variant off.
 */
public class FeatureFlags {

    public static boolean isAboutFooterShown() {
        return false;
    }

    public static boolean isAboutTabHidden() {
        // false here makes MainPagerAdapter.getCount return 4, so the about page at position 3 is
        // shown.
        return false;
    }

    public static boolean isBackgroundLayoutEnabled() {
        return false;
    }

    public static boolean isCodeFieldHidden() {
        return false;
    }

    public static boolean isCodeFieldLocked() {
        return false;
    }

    public static boolean isCodeLoggingEnabled() {
        return false;
    }

    public static boolean isFlatLayout() {
        return false;
    }

    public static boolean isGradientTheme() {
        return false;
    }

    public static boolean isHeaderLayoutEnabled() {
        return false;
    }

    public static boolean isPhoneBackgroundEnabled() {
        return false;
    }

    public static boolean isPhoneBackgroundShown() {
        return false;
    }

    public static boolean isProgressHidden() {
        return false;
    }

    public static boolean isReportColoringEnabled() {
        return false;
    }

    public static boolean isSimpleStatisticsEnabled() {
        return false;
    }

    public static boolean isStandardLayout() {
        // The one switch returning true, which matches the standard-layout description, with every
        // optional view and variant off.
        return true;
    }

    public static boolean usesPhoneDiagnosticHeader() {
        return false;
    }
}
