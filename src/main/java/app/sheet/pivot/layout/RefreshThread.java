package app.sheet.pivot.layout;

/**
 * RefreshThread of the sheet (app.sheet.pivot.layout).
 */
public class RefreshThread {
    private CellStyleFactory copy0;
    private ClipPasteHelper copy;
    private boolean alive;
    private int interval;

    public RefreshThread(ClipPasteHelper copy) {
        this.copy = copy;
    }

    public RefreshThread(CellStyleFactory copy) {
        this.copy0 = copy;
    }

    public void setInterval(int p0) {
        this.interval = p0;
    }

    public void start() {
        // GEN
        
    }

    public void stop() {
        // GEN
        
    }

    public boolean isAlive() {
        return alive;
    }

    public Object resume() {
        // GEN
        return null;
    }
}
