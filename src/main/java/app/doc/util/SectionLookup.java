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
import emo.doors.CellData;

/**
 * Section lookup.
 */
public class SectionLookup {

    public static Object createParagraph(CellStore cellStore, TextDocument textDocument, int i, String text) {
        return null;
    }

    public static SheetElement findElement(long l, DocumentModel documentModel) {
        return null;
    }

    public static Object getCell(SheetModel sheetModel, int i, int i2) {
        return null;
    }

    public static Object getFormula(SheetModel sheetModel, int i, int i2) {
        return null;
    }

    public static void applyHeight(SheetElement sheetElement, float f) {
    }

    public static Object findTable(long l, DocumentModel documentModel) {
        return null;
    }

    public static Element2 getElementAt(long l, DocumentModel documentModel) {
        return null;
    }

    public static SheetElement extractElement(DocumentModel documentModel, long[] longs) {
        return null;
    }

    public static FormulaCell createCell(CellData cellData, DocumentModel documentModel, int i, String text) {
        return null;
    }

    public static void setCell(SheetModel sheetModel, int i, int i2, FormulaCell formulaCell) {
    }

    public static boolean canMerge(ClipSource clipSource, ClipSource clipSource2) {
        return false;
    }

    public static boolean isLinked(Updatable updatable, DocumentModel documentModel) {
        return false;
    }
}
