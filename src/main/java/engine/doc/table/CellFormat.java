package engine.doc.table;

import app.sheet.data.source.DropdownPanel;
import engine.doc.attribute.FillTask;

import java.util.HashMap;
import java.util.Map;

/**
 * Format of a block of table cells: its border, its shading and the settings of its rows (height
 * in twips, exact height, breaking across pages, header row). A height of 0 means automatic.
 */
public class CellFormat implements Cloneable {

    /** Settings of one row. */
    public static class RowSettings {
        public float height;
        public boolean exactHeight;
        public boolean allowBreakAcrossPage = true;
        public boolean headerRow;
    }

    private FillTask border;
    private DropdownPanel shading;
    private Map<Integer, RowSettings> rows = new HashMap<Integer, RowSettings>();

    public FillTask getBorder() {
        return border;
    }

    public void setBorder(FillTask border) {
        this.border = border;
    }

    public DropdownPanel getShading() {
        return shading;
    }

    public void setShading(DropdownPanel shading) {
        this.shading = shading;
    }

    /** The settings of row, created on first use. */
    public RowSettings getRow(int row) {
        RowSettings settings = rows.get(row);
        if (settings == null) {
            settings = new RowSettings();
            rows.put(row, settings);
        }
        return settings;
    }

    public void setRowHeight(float height, int row) {
        getRow(row).height = height;
    }

    public void setExactRowHeight(boolean exact, int row) {
        getRow(row).exactHeight = exact;
    }

    public void setAllowBreakAcrossPage(boolean allow, int row) {
        getRow(row).allowBreakAcrossPage = allow;
    }

    public void setHeaderRow(boolean header, int row) {
        getRow(row).headerRow = header;
    }

    /** Copies the row settings of other into this format. */
    void mergeRows(CellFormat other) {
        for (Map.Entry<Integer, RowSettings> e : other.rows.entrySet()) {
            rows.put(e.getKey(), copyOf(e.getValue()));
        }
    }

    private static RowSettings copyOf(RowSettings s) {
        RowSettings c = new RowSettings();
        c.height = s.height;
        c.exactHeight = s.exactHeight;
        c.allowBreakAcrossPage = s.allowBreakAcrossPage;
        c.headerRow = s.headerRow;
        return c;
    }

    @Override
    public CellFormat clone() {
        try {
            CellFormat copy = (CellFormat) super.clone();
            copy.rows = new HashMap<Integer, RowSettings>();
            for (Map.Entry<Integer, RowSettings> e : rows.entrySet()) {
                copy.rows.put(e.getKey(), copyOf(e.getValue()));
            }
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.toString());
        }
    }
}
