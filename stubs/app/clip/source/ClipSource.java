package app.clip.source;

import app.base.layout.cell.Element2;
import app.model.tree.node.NodeRef;
import emo.doors.CellData;

/**
 * A table copied out of a text document and held on the clipboard: the table element with the
 * attributes of its cells, its number format id, the shape it sits in (if any) and the table it
 * was copied from.
 * <p>
 * Stand-in for the word processor's copied table.
 */
public class ClipSource extends Element2 {

    private short[] attrs;
    private int formatId = -1;
    private NodeRef shape;
    private Element2 table;

    public ClipSource() {
    }

    public ClipSource(Element2 table, short[] attrs) {
        super(table == null ? 0 : table.getStart(), table == null ? 0 : table.getEnd(), null);
        this.table = table;
        this.attrs = attrs;
    }

    public short[] getAttrs() {
        return attrs;
    }

    public void setAttrs(short[] attrs) {
        this.attrs = attrs;
    }

    public int getFormatId() {
        return formatId;
    }

    public void setFormatId(int formatId) {
        this.formatId = formatId;
    }

    public NodeRef getShape() {
        return shape;
    }

    public void setShape(NodeRef shape) {
        this.shape = shape;
    }

    /** The table the copy came from (itself when it was copied whole). */
    public Element2 getTable() {
        return table != null ? table : this;
    }

    /** Length of the copied text in the given cell data. */
    public long getLength(CellData data) {
        return getEnd() - getStart();
    }
}
