package pl.fenroren.smartcare.ui.optimization.model;

/**
 * One row of the phone specification: the name of a feature and its value.
 */
public class InfoItem {
    private String name;
    private String value;

    public InfoItem(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
