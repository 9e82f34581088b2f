package base.share.edit.actions;

/**
 * Stand-in for a shared editing session (the share server is not part of this project): its mode and whether it is suspended.
 */
public class CollabSession {

    /** 0 = off, 1 = read, 2 = comment, 3 = edit together. */
    private int mode;
    private boolean suspended;

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public boolean isSuspended() {
        return suspended;
    }

    public void setSuspended(boolean suspended) {
        this.suspended = suspended;
    }
}
