package app.api.element.base;

import app.base.layout.cell.Element2;
import app.clip.source.ClipSource;
import app.editor.model.text.DocumentModel;
import app.model.sheet.Workbook;
import emo.doors.CellRange;

import java.util.ArrayList;
import java.util.List;

/**
 * A range of a sheet embedded in a text document: the copied table, split into segments (one a
 * row), with the workbook it shows, its row height and its owner.
 */
public class SheetElement extends ClipSource {

    private final List<Segment> segments = new ArrayList<>();
    private Workbook context;
    private Object owner;
    private float defaultHeight = 15f;
    private float height;

    public SheetElement() {
    }

    /** An element over the table; one segment per row of the table's text span. */
    public SheetElement(Element2 table) {
        super(table, null);
        int rows = Math.max(1, table.getRowCount());
        long len = Math.max(0, table.getEnd() - table.getStart());
        long step = Math.max(1, len / rows);
        for (int r = 0; r < rows; r++) {
            int s = (int) (table.getStart() + r * step);
            int e = (int) (r == rows - 1 ? table.getEnd() : s + step);
            segments.add(new Segment(s, e, new CellRange(table.getStartRow() + r, table.getStartCol(),
                    table.getStartRow() + r, table.getEndCol())));
        }
    }

    public Workbook getContext() {
        return context;
    }

    public void setContext(Workbook context) {
        this.context = context;
    }

    /** The sheet that owns the element, or null when its owner is not a sheet. */
    public app.model.sheet.SheetModel getOwner() {
        return owner instanceof app.model.sheet.SheetModel ? (app.model.sheet.SheetModel) owner : null;
    }

    public void setOwner(Object owner) {
        this.owner = owner;
    }

    public float getDefaultHeight() {
        return defaultHeight;
    }

    public float getHeight() {
        return height > 0 ? height : defaultHeight;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    /** Length of the element's text. */
    public long getLength() {
        return getEnd() - getStart();
    }

    public int getCount() {
        return segments.size();
    }

    public Segment getSegment(int index) {
        return segments.get(index);
    }

    /** The segment whose span holds the offset, or null. */
    public Segment getSegmentAt(long offset, DocumentModel document) {
        for (Segment s : segments) {
            if (offset >= s.getStart() && offset < s.getEnd()) {
                return s;
            }
        }
        return null;
    }
}
