/*
 * Shows a cell range of the host SheetView's current sheet as a small preview over a translucent
 * grey backdrop. The range is held in a LinkCell built from the host's document name and sheet
 * index. setRange replaces that LinkCell, and dispose releases it and the host.
 */
package app.input;

import app.doors.obj.LinkCell;
import app.sheet.paint.CellPainter;

import emo.doors.CellRange;
import emo.doors.Disposable;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JComponent;

public class PreviewPanel extends JComponent implements Disposable {
    public static final int INSET = 5;
    private SheetView host;
    private LinkCell layout;
    protected int rowIndex;
    protected int colIndex;

    protected PreviewPanel(SheetView host, CellRange range) {
        this.setFocusable(false);
        this.host = host;
        this.initLayout(range);
    }

    /**
     * Each call creates a new LinkCell, so any previous one must be disposed first, as setRange
     * does. The new one is selectable and movable and uses the host's spacing as its top spacing.
     */
    protected void initLayout(CellRange range) {
        this.layout = new LinkCell(
            this.host.getAppContext(), 
            this.host.getDocument().getName(), 
            this.host.getSheet().getSheetIndex(), 
            range.getStartRow(), 
            range.getStartCol(), 
            range.getEndRow(), 
            range.getEndCol()
        );
        this.layout.setSelectable(true);
        this.layout.setMovable(true);
        this.layout.setTopSpacing(this.host.getSpacing());
    }

    @Override
    public void paint(Graphics g) {
        if (g == null) {
            return;
        }
        // translucent grey backdrop behind the cell preview
        g.setColor(new Color(192, 192, 192, 70));
        g.fillRect(0, 0, this.getWidth(), this.getHeight());
        // Cell content starts INSET pixels from the top-left corner and uses the host's spacing
        // for both spacing arguments.
        CellPainter.paintCellContent(
            this.host.getAppContext(), 
            this.host.getWorkbook(), 
            g, 
            INSET, INSET, 
            this.getWidth(), this.getHeight(), 
            this.layout, 
            false, 
            this.host.getSpacing(), 
            this.host.getSpacing(), 
            0
        );
    }

    public int getRowIndex() {
        return this.rowIndex;
    }

    public int getColIndex() {
        return this.colIndex;
    }

    public int getStartRow() {
        return this.layout.getStartRow();
    }

    public int getStartCol() {
        return this.layout.getStartCol();
    }

    /**
     * Bounds are inclusive: rows 2 to 4 give 3.
     */
    public int getRowCount() {
        return this.layout.getEndRow() - this.layout.getStartRow() + 1;
    }

    public int getColumnCount() {
        return this.layout.getEndCol() - this.layout.getStartCol() + 1;
    }

    /** Shows another range: the old LinkCell is released and a new one laid out. */
    public void setRange(CellRange range) {
        this.layout.dispose();
        this.initLayout(range);
        this.repaint();
    }

    @Override
    public void dispose() {
        this.host = null;
        this.layout.dispose();
        this.layout = null;
    }
}
