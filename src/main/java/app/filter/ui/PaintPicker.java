package app.filter.ui;

/**
 * Class paint picker used by the sheet program.
 */
public class PaintPicker {
    /** The paints listed by colour: cell fills (mode 0) and font colours (other modes). */
    public java.util.Vector primaryPaints = new java.util.Vector();
    public java.util.Vector secondaryPaints = new java.util.Vector();

}
