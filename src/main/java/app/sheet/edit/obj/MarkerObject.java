package app.sheet.edit.obj;

/**
 * MarkerObject of the sheet (app.sheet.edit.obj).
 */
public class MarkerObject {
    private int shareState;

    public int getShareState() {
        return shareState;
    }

    public void dispose() {
    }
}
