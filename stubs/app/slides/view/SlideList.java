package app.slides.view;

import java.util.Vector;

/**
 * Stand-in for the slides program, which this project does not hold: the list of slides (or
 * pages) of a slides document and the ones selected.
 */
public class SlideList {
    private final Vector<Object> items = new Vector<Object>();
    private final Vector<Object> selectedItems = new Vector<Object>();

    public Vector<Object> getItems() {
        return items;
    }

    public Vector<Object> getSelectedItems() {
        return selectedItems;
    }

    /** Selects every item. */
    public void selectAll() {
        selectedItems.clear();
        selectedItems.addAll(items);
    }

    private int refreshes;

    /** Shows the list again. */
    public void refresh() {
        refreshes++;
    }

    public int getRefreshCount() {
        return refreshes;
    }

    /** Removes the selected items from the list. */
    public void deleteSelected() {
        items.removeAll(selectedItems);
        selectedItems.clear();
    }
}
