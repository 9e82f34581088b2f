/*
 * Describes a range that spans a run of sheets in one workbook. The area bounds come from
 * AreaRefInfo, while the workbook and the first and last sheet indexes are fixed at construction
 * and only read back. It reports kind 4.
 */
package app.sheet.formula.refs;

import app.model.sheet.Workbook;

/**
 * A range reference over several sheets, such as Sheet1:Sheet3!A1:B2.
 */
public class MultiSheetRefInfo extends AreaRefInfo {
    private final Workbook book;
    private final int startSheet;
    private final int endSheet;

    public MultiSheetRefInfo(Workbook book, int startSheet, int endSheet, int row, int col, int lastRow,
            int lastCol) {
        super(row, col, lastRow, lastCol);
        this.book = book;
        this.startSheet = startSheet;
        this.endSheet = endSheet;
    }

    /**
     * Widens the short column values to int and forwards to the int constructor.
     */
    public MultiSheetRefInfo(Workbook book, int startSheet, int endSheet, int row, short col, int lastRow,
            short lastCol) {
        this(book, startSheet, endSheet, row, (int) col, lastRow, (int) lastCol);
    }

    @Override
    public int getKind() {
        return 4;
    }

    public Workbook getBook() {
        return book;
    }

    public int getStartSheet() {
        return startSheet;
    }

    public int getEndSheet() {
        return endSheet;
    }
}
