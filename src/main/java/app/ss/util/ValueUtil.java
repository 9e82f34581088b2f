package app.ss.util;

import app.base.edit.TextObject;
import app.calc.cell.FormulaCell;
import app.core.text.model.TextElement;
import app.doc.rich.content.RichTextValue;
import app.model.sheet.Formula;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.model.text.content.TextContent;
import app.model.tree.node.NodeRef;
import app.names.NameEntry;
import app.office.doc.view.ViewArea;
import app.style.CellStyle;
import app.text.context.ValueContext;
import app.text.model.TextAttrReader;
import emo.doors.CellData;
import emo.doors.CellMap;
import emo.doors.CellRange;
import emo.doors.DocumentModel;
import emo.doors.address.CellAddress;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Image;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Class value util used by the sheet program.
 */
public class ValueUtil {
    public static final int SHEET_X_OFFSET = 4574;
    static Color defaultGridColor;
    static ValueContext valueContext;
    static int localeId;
    static Color defaultColor;

    public static boolean isValid(int n) {
        return false;
    }

    public static int getRangeType(int n, int n2, int n3, int n4) {
        return 0;
    }

    public static String getRangeName(int n, int n2, int n3, int n4) {
        return null;
    }

    public static String getFunctionName(int n) {
        return null;
    }

    public static String getFunctionName(short s) {
        return null;
    }

    public static Object copyValue(Object objectValue) {
        return null;
    }

    public static Object copyValue(Vector vector) {
        return null;
    }

    public static Color getDefaultGridColor() {
        return defaultGridColor;
    }

    public static Object deepCopy(Vector vector) {
        return null;
    }

    public static Object deepCopy(int[][] intss) {
        return null;
    }

    public static Object deepCopy(int[] ints) {
        return null;
    }

    public static Object[][] deepCopy(Object[][] objectss) {
        return null;
    }

    public static CellAddress deepCopy(CellAddress cellAddress) {
        return null;
    }

    public static Object deepCopy(String[] strings) {
        return null;
    }

    public static Object deepCopy(double[][] doubless) {
        return null;
    }

    public static Hashtable deepCopy(Hashtable hashtable) {
        return null;
    }

    public static Formula[] deepCopy(Formula[] formulas) {
        return null;
    }

    public static Object deepCopy(Object objectValue) {
        return null;
    }

    public static Object deepCopy(CellAddress[] cellAddresss) {
        return null;
    }

    public static Object deepCopy(String[][] stringss) {
        return null;
    }

    public static HashMap deepCopy(HashMap hashMap) {
        return null;
    }

    public static String functionName(int n) {
        return null;
    }

    public static String formulaText(FormulaCell formulaCell) {
        return null;
    }

    public static FontMetrics getFontMetrics(Font font) {
        return null;
    }

    public static String getRangeAddress(int n, int n2, int n3, int n4) {
        return null;
    }

    public static String toText(FormulaCell formulaCell) {
        return null;
    }

    public static String toText(RichTextValue richTextValue) {
        return null;
    }

    public static boolean namesEqual(String stringValue, String stringValue2) {
        return false;
    }

    public static int getSheetType(int n) {
        return 0;
    }

    public static boolean isObjectId(int n) {
        return false;
    }

    public static CellRange[] findMergedRanges(SheetModel sheetModel, int n, int n2, int n3, int n4) {
        return null;
    }

    public static boolean isValidId(int n) {
        return false;
    }

    public static String formatRange(int n, int n2, int n3, int n4) {
        return null;
    }

    public static Object nodeValue(NodeRef nodeRef) {
        return null;
    }

    public static String getText(NodeRef nodeRef) {
        return null;
    }

    public static String getText(FormulaCell formulaCell) {
        return null;
    }

    public static int rangeKind(int n, int n2, int n3, int n4) {
        return 0;
    }

    public static boolean isSameSheet(Workbook workbook, SheetModel sheetModel) {
        return false;
    }

    public static FontMetrics getMetrics(Font font) {
        return null;
    }

    public static String format(Workbook workbook, Object objectValue, CellStyle cellStyle) {
        return null;
    }

    public static String toAreaRef(int n, int n2, int n3, int n4) {
        return null;
    }

    public static String getDisplayText(SheetModel sheetModel, int n, int n2) {
        return null;
    }

    public static Object snapshot(SheetModel sheetModel) {
        return null;
    }

    public static boolean isContainedIn(int n, int n2, int n3, int n4, int n5, int n6, int n7, int n8) {
        return false;
    }

    public static boolean isValidIndex(int n) {
        return false;
    }

    public static boolean isValidRangeList(int n, Vector vector, boolean flag) {
        return false;
    }

    public boolean isDefined(int n) {
        return false;
    }

    public boolean isValidName(String stringValue) {
        return false;
    }

    public static Font createFont(String stringValue, int n, int n2) {
        return null;
    }

    public void getSheetKind(int n) {
    }

    public static int rangeWidth(SheetModel sheetModel, int n, int n2, int n3, int n4, float f) {
        return 0;
    }

    public static int rangeHeight(SheetModel sheetModel, int n, int n2, int n3, int n4, float f) {
        return 0;
    }

    public static String toPlainText(FormulaCell formulaCell) {
        return null;
    }

    public static String toPlainText(TextContent textContent) {
        return null;
    }

    public static void updateName(SheetModel sheetModel, String stringValue, boolean flag) {
    }

    public static String getText(SheetModel sheetModel, int n, int n2) {
        return null;
    }

    public static boolean isEmptyValue(Object objectValue) {
        return false;
    }

    public static boolean isValidSheetName(String stringValue) {
        return false;
    }

    public static ValueContext getValueContext() {
        return valueContext;
    }

    public static boolean hasDisplayValue(Object objectValue) {
        return false;
    }

    public static int sharedFormulaIndex(Formula formula) {
        return 0;
    }

    public static int typeOf(int n) {
        return 0;
    }

    public static short[] removeAttribute(short[] shorts, int n) {
        return null;
    }

    public static String columnName(int n) {
        return null;
    }

    public static String toFormulaText(FormulaCell formulaCell) {
        return null;
    }

    public static String formatValue(Workbook workbook, Object objectValue, int n, int n2, String stringValue) {
        return null;
    }

    public static String formatRef(int n, int n2, int n3, int n4) {
        return null;
    }

    public static int getLocaleId() {
        return localeId;
    }

    public static CellData[] resizeCells(CellData[] cellDatas, int n) {
        return null;
    }

    public static boolean isNumericText(String stringValue) {
        return false;
    }

    public static String formatNumber(double d, int n) {
        return null;
    }

    public static Object evaluate(FormulaCell formulaCell) {
        return null;
    }

    public static void recycle(byte[] bytes) {
    }

    public static Object formatPosition(int n, int n2, int n3, int n4) {
        return null;
    }

    public static String formatRangeText(int n, int n2, int n3, int n4, int n5, int n6, boolean flag, boolean flag2) {
        return null;
    }

    public static boolean isValidNameText(String stringValue) {
        return false;
    }

    public static int classify(int n, int n2, int n3, int n4) {
        return 0;
    }

    public static boolean intersects(int n, int n2, int n3, int n4, int n5, int n6, int n7, int n8) {
        return false;
    }

    public static int getKind(int n) {
        return 0;
    }

    public static String fieldText(FormulaCell formulaCell) {
        return null;
    }

    public static String toText(Workbook workbook, Object objectValue, Object objectValue2) {
        return null;
    }

    public static Object toValue(FormulaCell formulaCell) {
        return null;
    }

    public static Object toValue(NodeRef nodeRef) {
        return null;
    }

    public static String toCellName(int n, int n2) {
        return null;
    }

    public static boolean hasValue(Object objectValue) {
        return false;
    }

    public static Object cellValue(FormulaCell formulaCell) {
        return null;
    }

    public static Object formulaCellToText(FormulaCell formulaCell) {
        return null;
    }

    public static String nodeToText(NodeRef nodeRef) {
        return null;
    }

    public static TextAttrReader getTextAttrReader(SheetModel sheetModel) {
        return null;
    }

    public static int toInt(Object objectValue) {
        return 0;
    }

    public static String getColumnName(int n) {
        return null;
    }

    public static short[] put(short[] shorts, int n, int n2) {
        return null;
    }

    public static int get(short[] shorts, int n) {
        return 0;
    }

    public static String toAddress(int n, int n2, int n3, int n4) {
        return null;
    }

    public static String formatValue(FormulaCell formulaCell) {
        return null;
    }

    public static boolean needsFormat(Object objectValue) {
        return false;
    }

    public static String formatValue(Workbook workbook, Object objectValue, CellStyle cellStyle) {
        return null;
    }

    public static String toDisplay(String stringValue) {
        return null;
    }

    public static int getSheetId(SheetModel sheetModel) {
        return 0;
    }

    public static NameEntry[] removeNulls(Object[] objects) {
        return null;
    }

    public static void clearAll(HashMap hashMap) {
    }

    public static void setImage(Image image, DocumentModel documentModel) {
    }

    public static int getRegionIndex(Formula formula) {
        return 0;
    }

    public static Object copyFormulaCell(FormulaCell formulaCell) {
        return null;
    }

    public static Object elementText(TextElement textElement) {
        return null;
    }

    public static int areaCount(int n, int n2, int n3, int n4) {
        return 0;
    }

    public static boolean isWithinBounds(int n, CellRange[] cellRanges, boolean flag) {
        return false;
    }

    public static String getCellText(SheetModel sheetModel, int n, int n2) {
        return null;
    }

    public static String getDisplayText(FormulaCell formulaCell) {
        return null;
    }

    public static int packRange(int n, int n2, int n3, int n4) {
        return 0;
    }

    public static boolean checkCellCount(int n, boolean flag) {
        return false;
    }

    public static Object createRangeInfo(int n, int n2, int n3, int n4, int n5, int n6, boolean flag, boolean flag2) {
        return null;
    }

    public static boolean canShow(Object objectValue) {
        return false;
    }

    public static Object toCellValue(FormulaCell formulaCell) {
        return null;
    }

    public static boolean isValidRef(String stringValue) {
        return false;
    }

    public static boolean isFormulaValue(Object objectValue) {
        return false;
    }

    public static float parseFontSize(String stringValue) {
        return 0;
    }

    public static boolean isEditable(SheetModel sheetModel) {
        return false;
    }

    public static Object copyList(Vector vector) {
        return null;
    }

    public static Object defaultFormat() {
        return null;
    }

    public static String getFormulaText(TextObject textObject) {
        return null;
    }

    public static boolean hasDisplayText(Object objectValue) {
        return false;
    }

    public static Object compact(Workbook[] workbooks) {
        return null;
    }

    public static Object copyCells(CellData[] cellDatas) {
        return null;
    }

    public static boolean checkRangeLimit(int n, int n2, int n3, boolean flag) {
        return false;
    }

    public static int getFillDirection(int n, int n2, int n3, int n4) {
        return 0;
    }

    public static Color getDefaultColor() {
        return defaultColor;
    }

    public static boolean isFormulaIndex(int n) {
        return false;
    }

    public static Object textOf(NodeRef nodeRef) {
        return null;
    }

    public static String textOf(FormulaCell formulaCell) {
        return null;
    }

    public static Object toPlainValue(FormulaCell formulaCell) {
        return null;
    }

    public static boolean isPresent(int n) {
        return false;
    }

    public static String formatRangeRef(int n, int n2, int n3, int n4) {
        return null;
    }

    public static Object deepClone(Vector vector) {
        return null;
    }

    public static Font getFont(int n, int n2, int n3) {
        return null;
    }

    public static Font getFont(String stringValue, int n, int n2) {
        return null;
    }

    public static int getIdType(int n) {
        return 0;
    }

    public static boolean isQuoted(String stringValue) {
        return false;
    }

    public static void release(ViewArea[] viewAreas) {
    }

    public static void release(Vector vector) {
    }

    public static void release(CellMap cellMap) {
    }

    public static int[] union(int n, int n2, int n3, int n4, int n5, int n6, int n7, int n8) {
        return null;
    }

    public static String toRangeText(int n, int n2, int n3, int n4) {
        return null;
    }

    public static String cellAddress(int n, int n2) {
        return null;
    }

    public static String toRangeText(int n, int n2, int n3, int n4, int n5, int n6, boolean flag, int n7) {
        return null;
    }

    public static String toRangeRef(int n, int n2, int n3, int n4) {
        return null;
    }

    public static Object normalize(String stringValue) {
        return null;
    }

    public static Object normalize(Vector vector) {
        return null;
    }

    public static Object copyOf(Vector vector) {
        return null;
    }

    public static String linkText(NodeRef nodeRef) {
        return null;
    }

    public static Object cellText(FormulaCell formulaCell) {
        return null;
    }

    public static byte getTabType(int n) {
        return 0;
    }

    public static int getFeatureCount(CellData cellData, int n) {
        return 0;
    }

    public static int getRefCount(int n) {
        return 0;
    }

    public String formatText(Workbook workbook, CellData cellData, CellStyle cellStyle) {
        return null;
    }

    public static Object toDisplayValue(Object objectValue, Object objectValue2, Object objectValue3) {
        return null;
    }

    public static int sheetMode(int n) {
        return 0;
    }

    public static boolean isFiltered(Object objectValue, SheetModel sheetModel) {
        return false;
    }

    public static int computeRowHeight(SheetModel sheetModel, int n, int n2, int n3) {
        return 0;
    }

    public static int computeColumnWidth(SheetModel sheetModel, int n, int n2, int n3) {
        return 0;
    }
}
