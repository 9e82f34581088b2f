package app.collab.share.msg;

/**
 * The save lock of a shared workbook: while it is locked another user is saving and edits wait.
 */
public class SaveLock {

    private boolean locked;

    public synchronized void setLocked(boolean locked) {
        this.locked = locked;
    }

    public synchronized boolean isLocked() {
        return locked;
    }
}
