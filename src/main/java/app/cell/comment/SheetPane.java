package app.cell.comment;

import javax.swing.JComponent;

/**
 * The pane of a sheet view that shows its drawing objects and takes part in drag and drop; one
 * drag of objects at a time is tracked for all panes.
 */
public class SheetPane extends JComponent {

    private static final long serialVersionUID = 1L;

    private static boolean dragging;

    public static boolean isDragging() {
        return dragging;
    }

    public static void setDragging(boolean value) {
        dragging = value;
    }
}
