package app.sheet.clip;

/**
 * PlainClipHandler of the sheet (app.sheet.clip).
 */
public class PlainClipHandler extends ClipHandler {

    public PlainClipHandler() {
    }
}
