package app.chart.dialog.common;

import app.clip.paste.PasteCommand;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;

import java.awt.Frame;

/**
 * The paste of cells copied in this program into the active cell of a workbook: the copied text
 * is read from the system clipboard and written from the active cell on.
 */
public class CellPasteTask {

    private final Workbook book;

    public CellPasteTask(Frame owner, Workbook book) {
        this.book = book;
        run();
    }

    private void run() {
        SheetModel sheet = book == null ? null : book.getActiveSheet();
        String text = PasteCommand.readSystemText();
        if (sheet != null && text != null && !sheet.isProtected()) {
            PasteCommand.setText(sheet, sheet.getActiveRow(), sheet.getActiveColumn(), text, false, "");
        }
    }

    public Workbook getBook() {
        return book;
    }
}
