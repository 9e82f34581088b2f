package app.clip.source;

import app.model.tree.node.NodeRef;
import emo.doors.CellData;

/**
 * Clip source.
 */
public class ClipSource {

    private int end;
    private int start;
    private Object attributes;
    private NodeRef shape;
    private Object table;
    private int rowCount;

    public int getEnd() {
        return end;
    }

    public int getStart() {
        return start;
    }

    public Object getAttributes() {
        return attributes;
    }

    public NodeRef getShape() {
        return shape;
    }

    public Object getTable() {
        return table;
    }

    public int getLength(CellData cellData) {
        return 0;
    }

    public int getRowCount() {
        return rowCount;
    }
}
