package app.sheet.model;

import app.model.sheet.Workbook;
import emo.file.print.PrintStyle;

/**
 * The print layout of a workbook: its page settings and the book.
 */
public class PrintTemplate {

    private final PrintStyle style;
    private final Workbook book;

    public PrintTemplate() {
        this(new PrintStyle(), null);
    }

    public PrintTemplate(PrintStyle style, Workbook book) {
        this.style = style;
        this.book = book;
    }

    public PrintStyle getStyle() {
        return style;
    }

    public Workbook getBook() {
        return book;
    }
}
