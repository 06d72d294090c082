package pl.fenroren.smartcare.ui.diagnostic.touch;

/**
 * Told by PositionViewGroup when every target has been tapped.
 */
public interface TouchTestListener {

    void onTouchTestCompleted();
}
