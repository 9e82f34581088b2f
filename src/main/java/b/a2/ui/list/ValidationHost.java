package b.a2.ui.list;

import app.filter.ui.AutoFilter;
import app.input.SheetView;
import app.model.sheet.FilterSource;
import app.sheet.validation.CellPopup;
import app.sheet.validation.ClipPasteHelper;

import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.util.Vector;

/**
 * The drop-down list of a sheet view, used by autofilters and list validations. It remembers the
 * autofilter it serves and the list it shows: the column, the entries, the marked entry, the
 * typed text and whether any filter is active.
 */
public class ValidationHost extends ClipPasteHelper {

    private final SheetView view;
    private FilterSource autoFilter;
    private int column = -1;
    private Vector items = new Vector();
    private int selected = -1;
    private String text;
    private boolean filtered;
    private boolean showing;
    /** The AutoFilter header cell's arrow whose list opens (showList fills it). */
    private CellPopup arrow;

    public ValidationHost(SheetView view) {
        this.view = view;
    }

    public SheetView getView() {
        return view;
    }

    public void setAutoFilter(FilterSource autoFilter) {
        this.autoFilter = autoFilter;
    }

    public FilterSource getAutoFilter() {
        return autoFilter;
    }

    /** Opens the list for column with the given entries, entry selected marked. */
    public void showList(int column, Vector items, int selected, String text, boolean filtered) {
        this.column = column;
        this.items = items == null ? new Vector() : items;
        this.selected = selected;
        this.text = text;
        this.filtered = filtered;
        this.showing = true;
        if (arrow != null) {
            // the popup list shows the first of each triple and hands back the picked entry
            Vector triples = new Vector();
            for (Object item : this.items) {
                triples.add(item);
                triples.add(null);
                triples.add(null);
            }
            arrow.setItems(triples);
            arrow.setHoverIndex(selected);
        }
        if (view != null) {
            view.repaint();
        }
    }

    public void hideList() {
        showing = false;
        if (view != null) {
            view.repaint();
        }
    }

    /** True while the list is open: an arrow's list closes by itself once an entry is picked. */
    public boolean isShowing() {
        return showing && (arrow == null || arrow.isPopupVisible());
    }

    /** True while the list is open (it then takes the keys and the mouse). */
    public boolean isActive() {
        return isShowing();
    }

    public boolean isEditing() {
        return isShowing();
    }

    public int getColumn() {
        return column;
    }

    public Vector getItems() {
        return items;
    }

    public int getSelected() {
        return selected;
    }

    public String getText() {
        return text;
    }

    public boolean isFiltered() {
        return filtered;
    }

    /**
     * The arrow of a header cell of the sheet's AutoFilter, or null for any other cell: the filter
     * fills its list (showDropdown) and takes the picked entry (paintCell).
     */
    private CellPopup arrowAt(int row, int column) {
        FilterSource fs = filterAt(row, column);
        if (fs == null || row != fs.getStartRow() || column < fs.getStartColumn() || column > fs.getEndColumn()) {
            return null;
        }
        if (fs.getFilter() == null) {
            fs.setFilter(new AutoFilter());
        }
        CellPopup popup = new CellPopup(view, row, column);
        popup.setScaleAndCallback(1.0f, this);
        popup.setDataSource(fs.getFilter());
        return popup;
    }

    /** The filter of the table holding the cell (AutoFilter.showDropdown takes it first), else the sheet's AutoFilter. */
    private FilterSource filterAt(int row, int column) {
        Object lists = view.getWorkbook() == null ? null : view.getWorkbook().getExtension("LIST");
        app.shape.SheetTableView table = lists instanceof app.shape.ShapeList && view.getSheet() != null
                ? ((app.shape.ShapeList) lists).findFirst(view.getSheet(), row, column, row, column) : null;
        return table != null && table.getFilterSource() != null ? table.getFilterSource()
                : view.getSheet() == null ? null : view.getSheet().getAutoFilter();
    }

    /**
     * The functions of a table's total row cell, in the order SheetTableView.updateSubtotal takes
     * them (0 clears the cell).
     */
    static final String[] TOTAL_FUNCTIONS = {"None", "Average", "Count", "Count Numbers", "Max", "Min", "Sum",
        "StdDev", "Var"};

    /** The table whose total row holds the cell when it is the active cell, or null. */
    private app.shape.SheetTableView totalRowAt(int row, int column) {
        Object lists = view.getWorkbook() == null ? null : view.getWorkbook().getExtension("LIST");
        app.shape.SheetTableView table = lists instanceof app.shape.ShapeList
                ? ((app.shape.ShapeList) lists).findAtCursor(view.getWorkbook()) : null;
        return table != null && table.isTotalRowCell(row, column) && row == view.getActiveRow()
                && column == view.getActiveColumn() ? table : null;
    }

    /** The arrow of the active cell of a table's total row: its list sets the cell's function. */
    private CellPopup totalArrowAt(int row, int column) {
        app.shape.SheetTableView table = totalRowAt(row, column);
        if (table == null) {
            return null;
        }
        // no callback: the list shows the functions it is given
        CellPopup popup = new CellPopup(view, row, column);
        popup.setHandler(table);
        return popup;
    }

    /** Paints the arrows on the header row of the sheet's AutoFilter and of each table's filter, and on the active total row cell. */
    public void paintArrows(Graphics g) {
        FilterSource fs = view.getSheet() == null ? null : view.getSheet().getAutoFilter();
        for (int c = fs == null ? 0 : fs.getStartColumn(); fs != null && c <= fs.getEndColumn(); c++) {
            arrowAt(fs.getStartRow(), c).paint(g, view, 0);
        }
        Object lists = view.getWorkbook() == null ? null : view.getWorkbook().getExtension("LIST");
        java.util.Collection tables = lists instanceof app.shape.ShapeList && view.getSheet() != null
                ? ((app.shape.ShapeList) lists).getShapes(view.getSheet()) : null;
        for (Object t : tables == null ? new Vector() : tables) {
            FilterSource ts = ((app.shape.SheetTableView) t).getFilterSource();
            for (int c = ts == null ? 0 : ts.getStartColumn(); ts != null && c <= ts.getEndColumn(); c++) {
                // a column outside the table shows none
                CellPopup popup = arrowAt(ts.getStartRow(), c);
                if (popup != null) {
                    popup.paint(g, view, 0);
                }
            }
        }
        CellPopup total = totalArrowAt(view.getActiveRow(), view.getActiveColumn());
        if (total != null) {
            total.paint(g, view, 0);
        }
    }

    /** A press on an arrow opens its list (the arrow's own mouse handling); tells whether it was one. */
    public boolean pressArrow(MouseEvent e, int row, int column) {
        CellPopup popup = arrowAt(row, column);
        // the arrow of the active total row cell
        CellPopup total = totalArrowAt(view.getActiveRow(), view.getActiveColumn());
        if (total != null && total.getBounds().contains(e.getX(), e.getY())) {
            // the total row's functions, as the list's triples
            Vector functions = new Vector();
            for (String f : TOTAL_FUNCTIONS) {
                functions.add(f);
                functions.add(null);
                functions.add(null);
            }
            arrow = total;
            total.dispatchMouse(e, e.getX(), e.getY(), totalRowAt(view.getActiveRow(), view.getActiveColumn()), functions);
            return true;
        }
        if (popup == null || !popup.getBounds().contains(e.getX(), e.getY())) {
            return false;
        }
        arrow = popup;
        popup.handleMouse(e, e.getX(), e.getY());
        return true;
    }

    /** Alt+Down on a header cell of the AutoFilter: its list opens; tells whether it was one. */
    public boolean open(int row, int column) {
        arrow = arrowAt(row, column);
        if (arrow == null) {
            return false;
        }
        filterAt(row, column).getFilter().showDropdown(this, row, column);
        arrow.show(true, true);
        return true;
    }
}
