package office.apps.presentation;

/**
 * Stand-in for the slide editor of the presentation program, which this build does not contain:
 * update only counts the requests and keeps the last reason given.
 */
public class SlideEditor {

    private int updateCount;
    private Object lastReason;

    /** Asks the editor to redraw the current slide; reason may be null. */
    public void update(Object reason) {
        updateCount++;
        lastReason = reason;
    }

    public int getUpdateCount() {
        return updateCount;
    }

    public Object getLastReason() {
        return lastReason;
    }
}
