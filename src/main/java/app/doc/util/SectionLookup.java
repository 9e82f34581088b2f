package app.doc.util;

import app.api.element.base.SheetElement;
import app.base.layout.cell.Element2;
import app.calc.cell.FormulaCell;
import app.clip.source.ClipSource;
import app.core.text.model.TextDocument;
import app.editor.model.text.DocumentModel;
import app.model.data.Updatable;
import app.model.sheet.SheetModel;
import app.persist.CellStore;
import app.style.CellStyle;
import emo.doors.CellData;

import java.awt.Color;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Finds the parts of a text document (tables, elements at an offset) and reads or writes the
 * text cells of a sheet that embeds one.
 * <p>
 * Stand-in for the word processor's section tree: a document holds no tables here, so the
 * element lookups find nothing; the sheet-side helpers read and write the sheet's cells.
 */
public class SectionLookup {

    private static final Map<Object, Element2> TABLES = new WeakHashMap<>();

    /** Registers the table element of a document (used by the lookups below). */
    public static synchronized void putTable(Object document, Element2 table) {
        TABLES.put(document, table);
    }

    private static synchronized Element2 tableOf(Object document, long offset) {
        Element2 t = TABLES.get(document);
        return t != null && offset >= t.getStart() && offset < t.getEnd() ? t : null;
    }

    public static Element2 getElementAt(long offset, Object document) {
        return tableOf(document, offset);
    }

    public static Element2 getOuterElementAt(long offset, Object document) {
        return tableOf(document, offset);
    }

    public static Element2 findTable(long offset, Object document) {
        return tableOf(document, offset);
    }

    public static SheetElement findElement(long offset, Object document) {
        Element2 t = tableOf(document, offset);
        return t == null ? null : new SheetElement(t);
    }

    /** The element covering the ranges {start, end}. */
    public static SheetElement extractElement(Object document, long[] ranges) {
        return ranges == null || ranges.length == 0 ? null : findElement(ranges[0], document);
    }

    public static void applyHeight(SheetElement element, float height) {
        if (element != null) {
            element.setHeight(height);
        }
    }

    /** True when two copied tables have the same shape, so one can be pasted over the other. */
    public static boolean canMerge(ClipSource a, ClipSource b) {
        return a != null && b != null && a.getRowCount() == b.getRowCount()
                && a.getColumnCount() == b.getColumnCount();
    }

    public static boolean isLinked(Updatable link, Object document) {
        return link != null;
    }

    /** The sheet {@code index} of the workbook the document belongs to. */
    public static SheetModel getSheet(Object document, int index) {
        if (document instanceof emo.doors.DocumentModel) {
            emo.doors.DocumentModel doc = (emo.doors.DocumentModel) document;
            return doc.getWorkbook() == null ? null : doc.getWorkbook().getSheet(index);
        }
        return null;
    }

    // text cells of a sheet

    public static Object getCell(SheetModel sheet, int row, int col) {
        Object v = sheet.getCellValue(row, col);
        return v instanceof FormulaCell ? v : null;
    }

    public static Object getFormula(SheetModel sheet, int row, int col) {
        return getCell(sheet, row, col);
    }

    public static void setCell(SheetModel sheet, int row, int col, FormulaCell cell) {
        sheet.setCellValue(row, col, (Object) cell);
    }

    public static void setText(SheetModel sheet, int row, int col, Object text) {
        sheet.setCellValue(row, col, text);
    }

    /** The style of the cell of sheet {@code index}, or null when it has none of its own. */
    public static CellStyle getStyle(DocumentModel model, int index, int row, int col) {
        SheetModel sheet = getSheet(model, index);
        return sheet == null ? null : sheet.getCellStyle(row, col);
    }

    /** A text cell holding the text, for the cell data. */
    public static FormulaCell createCell(CellData data, DocumentModel model, int kind, String text) {
        return new TextCell(text);
    }

    /** A paragraph of the text document holding the text; it is added to the document. */
    public static FormulaCell createParagraph(CellStore store, TextDocument doc, int position, String text) {
        if (doc != null) {
            doc.insertString(doc.getLength() - 1, text, null);
        }
        return new TextCell(text);
    }

    /** An RGB value as a colour. */
    public static Color toColor(Integer rgb) {
        return rgb == null ? null : new Color(rgb);
    }

    /** A cell value that is a piece of text. */
    static final class TextCell implements FormulaCell {
        private final String text;

        TextCell(String text) {
            this.text = text == null ? "" : text;
        }

        @Override
        public String getText() {
            return text;
        }

        @Override
        public Object getValue() {
            return text;
        }

        @Override
        public String toString() {
            return text;
        }
    }
}
