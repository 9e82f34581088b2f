package app.input;

import java.util.ArrayList;
import java.util.List;

/**
 * The input area of a sheet view while a formula is typed: the ranges the formula refers to,
 * which the view highlights, and the commit of the typed text into the cell.
 */
public class InputArea {

    private final SheetView view;
    private final List<Object> entries = new ArrayList<Object>();

    public InputArea(SheetView view) {
        this.view = view;
    }

    /** The ranges highlighted for the formula being typed. */
    public Object[] getEntries() {
        return entries.toArray();
    }

    public void addEntry(Object range) {
        entries.add(range);
        view.repaint();
    }

    /** Takes the highlights off. */
    public void clearHighlight() {
        if (!entries.isEmpty()) {
            entries.clear();
            view.repaint();
        }
    }

    /** Stores the typed text into the cell and ends the input. */
    public void commit() {
        clearHighlight();
        view.stopCellEdit();
    }
}
