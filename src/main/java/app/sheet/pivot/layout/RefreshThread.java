package app.sheet.pivot.layout;

/**
 * RefreshThread of the sheet (app.sheet.pivot.layout).
 */
public class RefreshThread {
    private Object copy;
    private boolean alive;
    private int interval;

    public RefreshThread(Object copy) {
        this.copy = copy;
    }

    public void setInterval(int p0) {
        this.interval = p0;
    }

    public Object start() {
        return null;
    }

    public Object stop() {
        return null;
    }

    public boolean isAlive() {
        return alive;
    }

    public Object resume() {
        return null;
    }
}
