package emo.doors;

import app.model.sheet.SheetModel;
import java.text.Format;

/**
 * The class type of CodecUtil.
 */
public class CodecUtil {
    public static void copyCell(SheetModel sheetModel1, int n1, int n2, SheetModel sheetModel2, int n3, int n4, int n5) {
    }

    public static int toInt(char c1, char c2) {
        return 0;
    }

    public static int encode(int n) {
        return 0;
    }

    public static int decodeInt(char c1, char c2) {
        return 0;
    }

    public static Object encodeInt(int n) {
        return null;
    }

    public static void copyAttributes(SheetModel sheetModel1, int n1, int n2, SheetModel sheetModel2, int n3, int n4, int n5) {
    }

    public static boolean isValid(int n) {
        return false;
    }

    public static boolean isHyperLink(int n) {
        return false;
    }

    public static int insertObject(SheetContent sheetContent, int n1, int n2, DocumentModel documentModel, int n3, int n4, int n5) {
        return 0;
    }

    public static int copyData(CellData cellData1, int n1, CellData cellData2, int n2, int n3) {
        return 0;
    }

    public static Object encodeIndex(int n) {
        return null;
    }

    public static void mapFormat(Format format, SheetModel sheetModel1, SheetModel sheetModel2, int n) {
    }

    public static int copyLinkData(int n1, int n2, CellData cellData1, CellData cellData2, int n3) {
        return 0;
    }
}
