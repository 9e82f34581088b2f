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
 * TextOps of the sheet (app.sheet.layout).
 */
public class TextOps {

    public static ArrayList getColors(SheetModel p0, FormulaCell p1) {
        // GEN
        return null;
    }

    public static void clearFormat(SheetModel p0, FormulaCell p1) {
        // GEN
        
    }

    public static void applyStyle(Object p0, FormulaCell p1, CellStyle p2) {
        // GEN
        
    }

    public static void applyStyle(Sheet p0, ISolidObject p1, CellStyle p2) {
        // GEN
        
    }

    public static void applyStyle(SheetModel p0, CellStyle p1, CellStyle p2) {
        // GEN
        
    }

    public static ArrayList getTextRefs(SheetModel p0, FormulaCell p1) {
        // GEN
        return null;
    }

    public static void prepare(CellData p0, SheetModel p1) {
        // GEN
        
    }

    public static void applyTextFormat(SheetModel p0, FormulaCell p1) {
        // GEN
        
    }

    public static void applyFormat(SheetModel p0, FormulaCell p1) {
        // GEN
        
    }

    public static String createContent(SheetModel p0, TextRun[] p1) {
        // GEN
        return null;
    }

    public static Object merge(SheetModel p0, Object p1) {
        // GEN
        return null;
    }

    public static Object createRun(SheetModel p0, String p1) {
        // GEN
        return null;
    }

    public static void stripQuote(SheetModel p0, Object p1) {
        // GEN
        
    }
}
