package app.cellnames;

import app.input.SheetView;
import app.model.sheet.Workbook;

import java.awt.Frame;

/**
 * Insert > Name > Create (SheetActions 109): the create-names dialog of RegionData, which names
 * the cells of the selected ranges from the labels in their top row, left column, bottom row or
 * right column; opened on the workbook's active view.
 */
public class NameRangeDialog extends RegionData {

    private static final long serialVersionUID = 1L;

    private final Workbook book;

    public NameRangeDialog(Frame owner, Workbook book) {
        super(owner, book, activeView(book));
        this.book = book;
    }

    private static SheetView activeView(Workbook book) {
        Object view = book == null || book.getMainControl() == null ? null : book.getMainControl().getActiveView();
        return view instanceof SheetView ? (SheetView) view : null;
    }

    public Workbook getBook() {
        return book;
    }
}
