package app.filter.ui;

/**
 * Class paint picker used by the sheet program.
 */
public class PaintPicker {
    public Object primaryPaints;
    public Object secondaryPaints;

}
