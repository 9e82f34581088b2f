package emo.doors;

import app.cell.comment.CellCommentMediator;
import app.model.sheet.SheetModel;
import java.text.Format;

/**
 * The class type of CodecUtil.
 */
public class CodecUtil {
    public static CellData copyCell(SheetModel sheetModel1, int n1, int n2, SheetModel sheetModel2, int n3, int n4, int n5) {
        return null;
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

    public static Object toCode(int n) {
        return null;
    }

    public static int allocateId(int n1, int n2, int n3, int n4, int n5, int n6, int n7) {
        return 0;
    }

    public static Object encodeId(int n) {
        return null;
    }

    public static int getInt(int n1, int n2) {
        return 0;
    }

    public static Object getObject(int n1, int n2, CellData cellData) {
        return null;
    }

    public static void setFlags(CellData cellData, int n1, int n2) {
    }

    public static Object convertAttribute(int n1, int n2, int n3, int n4, int n5) {
        return null;
    }

    public static int copyObject(Object value, int n1, CellData cellData1, CellData cellData2, int n2) {
        return 0;
    }

    public static void removeObject(DocumentModel documentModel, int n1, int n2, int n3) {
    }

    public static void deleteEntry(CellData cellData, int n1, int n2, int n3) {
    }

    public static void deleteData(CellData cellData, int n1, int n2) {
    }

    public static Object createObject(DocumentModel documentModel1, int n1, int n2, DocumentModel documentModel2, int n3) {
        return null;
    }

    public static int encodeCell(int n1, int n2, int n3, CellCommentMediator cellCommentMediator, int n4, int n5, int n6) {
        return 0;
    }

    public static void writeCell(CellCommentMediator cellCommentMediator, int n1, int n2, int n3) {
    }

    public static int copyObject(Object value1, int n1, int n2, Object value2, int n3, int n4, int n5) {
        return 0;
    }
}
