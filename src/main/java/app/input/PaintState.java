package app.input;

/** What a sheet view shows when it paints: whether the sheet's background image is shown. */
public class PaintState {
    /** True while the sheet has a background image to paint. */
    public boolean imageShown;
}
