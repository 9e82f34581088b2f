package emo.sheet;

import app.model.sheet.StyleTable;
import app.model.sheet.Workbook;
import app.style.CellStyle;

/**
 * Encodes the parts of a workbook that share messages carry: a cell style as its index in the
 * book's style table.
 */
public class SheetCodec {
    private final Workbook book;

    public SheetCodec(Workbook book) {
        this.book = book;
    }

    /** The index of the style in the book's style table (registered when new), or -1. */
    public int encodeSheet(CellStyle style) {
        StyleTable table = book == null ? null : book.getStyleTable();
        return table == null || style == null ? -1 : table.register(style);
    }
}
