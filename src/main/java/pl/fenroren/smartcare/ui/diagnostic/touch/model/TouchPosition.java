package pl.fenroren.smartcare.ui.diagnostic.touch.model;

/**
 * Place of one touch target, written "AxB" in touch_test_positions: A and B are the target's left
 * and top edges in percent of the container's width and height. For example, "40x28" in a
 * 400 × 800 px container gives left 160 and top 224.
 */
public class TouchPosition {

    private int leftPercent;

    private int topPercent;

    public TouchPosition(String position) {
        String[] parts = position.split("x");
        leftPercent = Integer.parseInt(parts[0]);
        topPercent = Integer.parseInt(parts[1]);
    }

    public int calculateLeft(int width) {
        return width * leftPercent / 100;
    }

    public int calculateTop(int height) {
        return height * topPercent / 100;
    }
}
