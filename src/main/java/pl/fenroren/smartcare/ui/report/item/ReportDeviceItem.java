package pl.fenroren.smartcare.ui.report.item;

/**
 * One row of the report: a sensor's name and whether it passed its test.
 */
public class ReportDeviceItem {

    private String name;
    private boolean working;

    public ReportDeviceItem(String name, boolean working) {
        this.name = name;
        this.working = working;
    }

    public String getName() {
        return name;
    }

    public boolean isWorking() {
        return working;
    }
}
