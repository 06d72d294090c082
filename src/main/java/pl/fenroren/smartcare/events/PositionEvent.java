/*
 * Carries a tab index that MainActivity.changePosition switches to when it receives the event.
 */
package pl.fenroren.smartcare.events;

public class PositionEvent {

    private int position;

    public PositionEvent(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
