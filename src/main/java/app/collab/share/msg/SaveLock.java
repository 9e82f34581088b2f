package app.collab.share.msg;

/**
 * Save lock.
 */
public class SaveLock {

    private boolean locked;

    public void setLocked(boolean flag) {
        this.locked = flag;
    }

    public boolean isLocked() {
        return locked;
    }
}
