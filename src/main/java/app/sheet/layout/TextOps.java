package app.sheet.layout;

import app.calc.cell.FormulaCell;
import app.core.sheet.Sheet;
import app.model.sheet.SheetModel;
import app.style.CellStyle;
import app.text.model.TextRun;
import emo.doors.CellData;
import emo.interfaces.graphics.ISolidObject;

import java.util.ArrayList;

/**
 * Operations on the rich text of cells: building the content of a cell from text runs, merging
 * runs, and the character formats of a cell's text. A cell text here holds plain runs only, so
 * the format operations keep the cell style the sheet gives the cell.
 */
public final class TextOps {

    private TextOps() {
    }

    /** The font colours used in the text of cell; plain text has none of its own. */
    public static ArrayList getColors(SheetModel sheet, FormulaCell cell) {
        return new ArrayList();
    }

    /** The references (hyperlinks) in the text of cell; plain text has none. */
    public static ArrayList getTextRefs(SheetModel sheet, FormulaCell cell) {
        return new ArrayList();
    }

    /** Removes the character formats of the text of cell; plain text keeps the cell style. */
    public static void clearFormat(SheetModel sheet, FormulaCell cell) {
    }

    public static void applyStyle(Object sheet, FormulaCell cell, CellStyle style) {
    }

    public static void applyStyle(Sheet sheet, ISolidObject object, CellStyle style) {
    }

    public static void applyStyle(SheetModel sheet, CellStyle from, CellStyle to) {
    }

    public static void prepare(CellData data, SheetModel sheet) {
    }

    public static void applyTextFormat(SheetModel sheet, FormulaCell cell) {
    }

    public static void applyFormat(SheetModel sheet, FormulaCell cell) {
    }

    /** The text of runs joined together. */
    static String textOf(TextRun[] runs) {
        StringBuilder sb = new StringBuilder();
        if (runs != null) {
            for (TextRun r : runs) {
                if (r != null && r.getText() != null) {
                    sb.append(r.getText());
                }
            }
        }
        return sb.toString();
    }

    /** A cell text made of runs. */
    public static FormulaCell createContent(SheetModel sheet, TextRun[] runs) {
        final String text = textOf(runs);
        return new FormulaCell() {
            @Override
            public String getText() {
                return text;
            }

            @Override
            public Object getValue() {
                return text;
            }
        };
    }

    /** One run holding the text of runs. */
    public static TextRun merge(SheetModel sheet, TextRun[] runs) {
        return createRun(sheet, textOf(runs));
    }

    /** A run of plain text. */
    public static TextRun createRun(SheetModel sheet, String text) {
        String t = text == null ? "" : text;
        TextRun run = new TextRun();
        run.setChars(t.toCharArray());
        return run;
    }

    /** The text of a cell without the apostrophe that marks typed text. */
    public static String stripQuote(SheetModel sheet, Object cell) {
        String text = cell instanceof FormulaCell ? ((FormulaCell) cell).getText() : String.valueOf(cell);
        return text != null && text.startsWith("'") ? text.substring(1) : text;
    }
}
