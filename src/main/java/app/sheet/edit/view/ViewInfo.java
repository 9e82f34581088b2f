package app.sheet.edit.view;

import emo.sheet.SheetBase;

/**
 * A window (view id) of a book, as a custom view keeps it: its settings are the window areas now
 * shown (the first row and column of the active view); the view's active sheet is the book's.
 */
public class ViewInfo {
    private final SheetBase book;

    public ViewInfo(SheetBase book) {
        this.book = book;
    }

    /** The window areas: {first row, first column} shown in the active view. */
    public int[] getSettings() {
        app.input.SheetView view = book.getAppContext().getActiveView();
        return new int[] {view.getTopRow(0), view.getLeftColumn(0)};
    }

    public void setActiveSheetId(int id) {
        book.setActiveSheetId(id);
    }
}
