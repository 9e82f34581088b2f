package core.chart.undo;

import emo.interfaces.graphics.ISolidObject;
import emo.doors.undo.Change;

/**
 * Makes the undo steps of shapes pasted into a chart.
 */
public class ShapeUndoFactory {

    /** The undo step for the shape at column of the chart. */
    public Change forShape(int column) {
        Change change = new Change();
        change.setName("shape:" + column);
        return change;
    }

    /** The undo step for the pasted shapes. */
    public Change forShapes(ISolidObject[] shapes) {
        Change change = new Change();
        change.setName("shapes:" + (shapes == null ? 0 : shapes.length));
        return change;
    }
}
