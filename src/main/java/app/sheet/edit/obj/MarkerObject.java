package app.sheet.edit.obj;

/**
 * A range marker kept in a workbook's object table (table 20), such as the highlight of a shared
 * workbook's changes; a share state other than 0 marks one made for sharing.
 */
public class MarkerObject {
    private int shareState;
    private boolean disposed;

    public MarkerObject() {
    }

    public MarkerObject(int shareState) {
        this.shareState = shareState;
    }

    public int getShareState() {
        return shareState;
    }

    public void setShareState(int shareState) {
        this.shareState = shareState;
    }

    /** Lets go of the marker; it is no longer shown. */
    public void dispose() {
        disposed = true;
        shareState = 0;
    }

    public boolean isDisposed() {
        return disposed;
    }
}
