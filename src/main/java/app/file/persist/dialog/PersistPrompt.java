package app.file.persist.dialog;

/**
 * Saves the selection of the active view to a file (File, Save Selection).
 */
public class PersistPrompt {

    public PersistPrompt(emo.system.AppContext context, boolean modal) {
        saveSelection(context);
    }

    // F16: save selection
    /** Asks for a file and writes the selection of the active view to it (File, Save Selection). */
    public static void saveSelection(emo.system.AppContext context) {
        javax.swing.JFileChooser chooser = new javax.swing.JFileChooser();
        chooser.setDialogTitle("Save Selection");
        if (chooser.showSaveDialog(context.getFrame()) == javax.swing.JFileChooser.APPROVE_OPTION) {
            try {
                save(context, chooser.getSelectedFile());
            } catch (java.io.IOException e) {
                emo.system.ErrorLog.log(e);
            }
        }
    }

    /**
     * Writes the cells of the first selected range of the active sheet to file, in their places
     * with their formats, as a workbook of the program's own format (app.persist.BookFile) that File, Open reads back;
     * false when nothing is selected.
     */
    public static boolean save(emo.system.AppContext context, java.io.File file) throws java.io.IOException {
        app.input.SheetView view = context.getActiveView();
        app.model.sheet.SheetModel sheet = view == null ? null : view.getActiveSheet();
        java.util.Vector<?> ranges = sheet == null ? null : sheet.getSelectedRanges();
        if (ranges == null || ranges.isEmpty()) {
            return false;
        }
        emo.doors.CellRange r = (emo.doors.CellRange) ranges.get(0);
        try (java.io.PrintWriter out = new java.io.PrintWriter(file, "UTF-8")) {
            out.println(app.persist.BookFile.HEADER);
            out.println("S\t" + sheet.getName());
            // up to the sheet's last used row and column (a whole sheet selected, Ctrl+A, is its cells in use)
            for (int row = r.getStartRow(); row <= Math.min(r.getEndRow(), sheet.getLastRow()); row++) {
                for (int col = r.getStartColumn(); col <= Math.min(r.getEndColumn(), sheet.getLastColumn()); col++) {
                    String value = app.persist.BookFile.encode(sheet.getCellValue(row, col), sheet, row, col);
                    if (value != null) {
                        out.println("C\t" + row + "\t" + col + "\t" + value);
                    }
                    // the cell's format too (a date shows as a date again)
                    if (sheet.getCell(row, col) != null && sheet.getCell(row, col).getStyleIndex() > 0) {
                        out.println("Y\t" + row + "\t" + col + app.persist.BookFile.encodeStyle(sheet.getCellStyle(row, col)));
                    }
                }
            }
        }
        return true;
    }
}
