package app.clip.paste;

import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import emo.doors.DocumentModel;
import emo.doors.undo.Change;
import emo.system.AppContext;

import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.util.ArrayList;
import java.util.List;

/**
 * Pastes plain text into a sheet: the text is split into rows at line breaks and into cells at
 * tabs, and each piece goes into the cell below/right of the start cell (numbers as numbers).
 * The command remembers the last cell it filled; its change puts the old values back on undo.
 * It also reads and writes the system clipboard as text.
 */
public class PasteCommand {

    private static int[] lastRange;

    private final DocumentModel document;
    private final String bookId;
    private final int sheetIndex;
    private final int row;
    private final int col;
    private final String text;
    private final String label;

    /** A paste of the text into sheet {@code sheetIndex} of the document at (row, col). */
    public PasteCommand(DocumentModel document, int sheetIndex, int row, int col, String text, String label) {
        this.document = document;
        this.bookId = null;
        this.sheetIndex = sheetIndex;
        this.row = row;
        this.col = col;
        this.text = text;
        this.label = label;
    }

    /** A paste into the book with the given id (the active book of the context that runs it). */
    public PasteCommand(String bookId, int sheetIndex, int row, int col, String text, String label) {
        this.document = null;
        this.bookId = bookId;
        this.sheetIndex = sheetIndex;
        this.row = row;
        this.col = col;
        this.text = text;
        this.label = label;
    }

    /** {endRow, endCol} of the last paste, or null before any. */
    public static int[] getLastRange() {
        return lastRange == null ? null : lastRange.clone();
    }

    public String getLabel() {
        return label;
    }

    /** The text on the system clipboard, or null when it holds none (or there is no display). */
    public static String readSystemText() {
        if (GraphicsEnvironment.isHeadless()) {
            return null;
        }
        try {
            Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
            if (cb.isDataFlavorAvailable(DataFlavor.stringFlavor)) {
                return (String) cb.getData(DataFlavor.stringFlavor);
            }
        } catch (Exception e) {
            // clipboard busy or unreadable: no text
        }
        return null;
    }

    /** Puts the text on the system clipboard. */
    public static void writeSystemText(String text) {
        if (GraphicsEnvironment.isHeadless() || text == null) {
            return;
        }
        try {
            StringSelection sel = new StringSelection(text);
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(sel, sel);
        } catch (IllegalStateException e) {
            // clipboard busy: nothing copied
        }
    }

    /** Checks that a block of the given size fits on the sheet from (row, col). */
    public static String checkPasteRange(SheetModel sheet, int row, int col, int rows, int cols) {
        if (row < 0 || col < 0 || row + rows > sheet.getMaxRow() + 1 || col + cols > sheet.getMaxColumn() + 1) {
            return "w10008";
        }
        if (sheet.isProtected()) {
            return "w11392";
        }
        return "CORRECT";
    }

    /** Writes the text into the sheet from (row, col); gives the change that undoes it. */
    public static Change setText(SheetModel sheet, int row, int col, String text, boolean asText, String format) {
        CellsChange change = new CellsChange(sheet);
        if (text == null) {
            return change;
        }
        String[] lines = text.replace("\r\n", "\n").replace('\r', '\n').split("\n", -1);
        int n = lines.length;
        if (n > 1 && lines[n - 1].isEmpty()) {
            n--;
        }
        int endCol = col;
        for (int i = 0; i < n; i++) {
            String[] cells = lines[i].split("\t", -1);
            for (int j = 0; j < cells.length; j++) {
                change.set(row + i, col + j, asText ? cells[j] : toValue(cells[j]));
            }
            endCol = Math.max(endCol, col + cells.length - 1);
        }
        lastRange = new int[] {row + Math.max(n, 1) - 1, endCol};
        return change;
    }

    private static Object toValue(String s) {
        String t = s.trim();
        if (t.isEmpty()) {
            return s.isEmpty() ? null : s;
        }
        try {
            return Double.valueOf(t);
        } catch (NumberFormatException e) {
            return s;
        }
    }

    private SheetModel sheetFor(AppContext context) {
        Workbook book = document != null ? document.getWorkbook() : context == null ? null : context.getWorkbook();
        return book == null ? null : book.getSheet(sheetIndex);
    }

    /** Runs the paste in the context; option 1 pastes every piece as text. */
    public Change execute(AppContext context, int option) {
        SheetModel sheet = sheetFor(context);
        if (sheet == null) {
            return new Change();
        }
        return setText(sheet, row, col, text != null ? text : readSystemText(), option == 1, "");
    }

    /** Runs the paste; {@code asText} keeps every piece as text instead of reading numbers. */
    public Change execute(AppContext context, boolean asText) {
        return execute(context, asText ? 1 : 0);
    }

    public Change paste(AppContext context) {
        return execute(context, 0);
    }

    /** The cells a paste set, with their old values, so it can be undone and redone. */
    public static final class CellsChange extends Change {
        private final SheetModel sheet;
        private final List<Object[]> cells = new ArrayList<>();
        private final List<int[]> styles = new ArrayList<>();

        public CellsChange(SheetModel sheet) {
            this.sheet = sheet;
        }

        public void set(int row, int col, Object value) {
            cells.add(new Object[] {row, col, sheet.getCellValue(row, col), value});
            sheet.setCellValue(row, col, value);
        }

        /**
         * Gives the cell a format: the style of this sheet's book with the given index, or, when
         * {@code other} is given, that style (of another book), added to this book's styles.
         */
        public void setStyle(int row, int col, int index, app.style.CellStyle other) {
            int old = sheet.getStyleIndex(row, col);
            if (other != null) {
                sheet.setCellStyle(row, col, other, 0);
            } else if (index != old) {
                sheet.setCellStyle(row, col, index, 0);
            }
            int now = sheet.getStyleIndex(row, col);
            if (now != old) {
                styles.add(new int[] {row, col, old, now});
            }
        }

        @Override
        public boolean undo() {
            if (!super.undo()) {
                return false;
            }
            for (int i = styles.size() - 1; i >= 0; i--) {
                int[] c = styles.get(i);
                sheet.setCellStyle(c[0], c[1], c[2], 0);
            }
            for (int i = cells.size() - 1; i >= 0; i--) {
                Object[] c = cells.get(i);
                sheet.setCellValue((Integer) c[0], (Integer) c[1], c[2]);
            }
            return true;
        }

        @Override
        public boolean redo() {
            if (!super.redo()) {
                return false;
            }
            for (int[] c : styles) {
                sheet.setCellStyle(c[0], c[1], c[3], 0);
            }
            for (Object[] c : cells) {
                sheet.setCellValue((Integer) c[0], (Integer) c[1], c[3]);
            }
            return true;
        }
    }
}
