package pl.fenroren.smartcare;

import pl.plus.diagnosticapp.R;

/**
 * Attribute sets of the app's custom views, declared in res/values/attrs.xml. The views read
 * them by index, in the order the attributes are declared there.
 */
public class Styleables {

    /** StatisticView: 0 spin, 1 button icon, 2 help text, 3 help text size, 4 main all caps,
     * 5 main sans serif, 6 main text, 7 main text size, 8 top icon. */
    public static final int[] StatisticView = R.styleable.StatisticView;

    /** DiagnoseProgressView: 0 progress bar colour. */
    public static final int[] DiagnoseProgressView = R.styleable.DiagnoseProgressView;
}
