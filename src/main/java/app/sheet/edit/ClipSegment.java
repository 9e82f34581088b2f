package app.sheet.edit;

/**
 * ClipSegment of the sheet (app.sheet.edit).
 */
public class ClipSegment {

    public ClipSegment() {
    }
}
