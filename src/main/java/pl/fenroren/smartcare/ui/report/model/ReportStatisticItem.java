package pl.fenroren.smartcare.ui.report.model;

/**
 * One tile of the report: how many of a group's tested parts work, out of how many were tested.
 */
public class ReportStatisticItem {

    private int workingCount;
    private int maxCount;
    private String title;

    public ReportStatisticItem(int workingCount, int maxCount, String title) {
        this.workingCount = workingCount;
        this.maxCount = maxCount;
        this.title = title;
    }

    public int getWorkingCount() {
        return workingCount;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public String getTitle() {
        return title;
    }
}
