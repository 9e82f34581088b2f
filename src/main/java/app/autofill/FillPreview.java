package app.autofill;

import app.model.sheet.Workbook;
import emo.system.AppContext;

/**
 * Tells the user, before a series fill with a stop value runs, how many cells the series will
 * fill: the count goes to the status line of the workbook's application.
 */
public class FillPreview {

    private int count;
    private boolean visible;

    public void setCount(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    public boolean isVisible() {
        return visible;
    }

    public void show(Workbook book, boolean visible) {
        this.visible = visible;
        AppContext context = book == null || book.getDocument() == null ? null : book.getDocument().getContext();
        if (context != null) {
            // no count (-1: not one line across the fill, 0: no stop value) shows nothing
            context.showStatus(visible && count > 0 ? count + " cells" : "");
        }
    }
}
