package b.a2.ui.list;

import app.input.SheetView;
import app.model.sheet.FilterSource;

import java.util.Vector;

/**
 * The drop-down list of a sheet view, used by autofilters and list validations. It remembers the
 * autofilter it serves and the list it shows: the column, the entries, the marked entry, the
 * typed text and whether any filter is active.
 */
public class ValidationHost {

    private final SheetView view;
    private FilterSource autoFilter;
    private int column = -1;
    private Vector items = new Vector();
    private int selected = -1;
    private String text;
    private boolean filtered;
    private boolean showing;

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

    public boolean isShowing() {
        return showing;
    }

    /** True while the list is open (it then takes the keys and the mouse). */
    public boolean isActive() {
        return showing;
    }

    public boolean isEditing() {
        return showing;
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
}
