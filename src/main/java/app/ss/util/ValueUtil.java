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
    public static final int SHEET_X_OFFSET = 9002;
    static Color defaultGridColor;
    static ValueContext valueContext;
    static int localeId;
    static Color defaultColor;

    public static boolean isValid(int n) {
        return n >= 0;
    }

    public static int getRangeType(int n, int n2, int n3, int n4) {
        return rangeKindOf(n2, n, n4, n3);
    }

    public static String getRangeName(int n, int n2, int n3, int n4) {
        return rangeText(n, n2, n3, n4);
    }

    public static String getFunctionName(int n) {
        return null;
    }

    public static String getFunctionName(short s) {
        return null;
    }

    public static Object copyValue(Object objectValue) {
        return (Object) copyDeep(objectValue);
    }

    public static Vector copyValue(Vector vector) {
        return (Vector) copyDeep(vector);
    }

    public static Color getDefaultGridColor() {
        return GRID_COLOR;
    }

    public static Vector deepCopy(Vector vector) {
        return (Vector) copyDeep(vector);
    }

    public static int[][] deepCopy(int[][] intss) {
        return (int[][]) copyDeep(intss);
    }

    public static int[] deepCopy(int[] ints) {
        return (int[]) copyDeep(ints);
    }

    public static Object[][] deepCopy(Object[][] objectss) {
        return (Object[][]) copyDeep(objectss);
    }

    public static CellAddress deepCopy(CellAddress cellAddress) {
        return (CellAddress) copyDeep(cellAddress);
    }

    public static String[] deepCopy(String[] strings) {
        return (String[]) copyDeep(strings);
    }

    public static double[][] deepCopy(double[][] doubless) {
        return (double[][]) copyDeep(doubless);
    }

    public static Hashtable deepCopy(Hashtable hashtable) {
        return (Hashtable) copyDeep(hashtable);
    }

    public static Formula[] deepCopy(Formula[] formulas) {
        return (Formula[]) copyDeep(formulas);
    }

    public static Object deepCopy(Object objectValue) {
        return (Object) copyDeep(objectValue);
    }

    public static CellAddress[] deepCopy(CellAddress[] cellAddresss) {
        return (CellAddress[]) copyDeep(cellAddresss);
    }

    public static String[][] deepCopy(String[][] stringss) {
        return (String[][]) copyDeep(stringss);
    }

    public static HashMap deepCopy(HashMap hashMap) {
        return (HashMap) copyDeep(hashMap);
    }

    public static String functionName(int n) {
        return null;
    }

    public static String formulaText(FormulaCell formulaCell) {
        return formulaCell == null ? "" : String.valueOf(formulaCell);
    }

    public static FontMetrics getFontMetrics(Font font) {
        return new java.awt.Canvas().getFontMetrics(font);
    }

    public static String getRangeAddress(int n, int n2, int n3, int n4) {
        return rangeText(n, n2, n3, n4);
    }

    public static String toText(FormulaCell formulaCell) {
        return formulaCell == null ? "" : String.valueOf(formulaCell);
    }

    public static String toText(RichTextValue richTextValue) {
        return richTextValue == null ? "" : String.valueOf(richTextValue);
    }

    public static boolean namesEqual(String stringValue, String stringValue2) {
        return stringValue == null ? stringValue2 == null : stringValue.equalsIgnoreCase(stringValue2);
    }

    public static int getSheetType(int n) {
        return (n >>> 24) & 0xFF;
    }

    public static boolean isObjectId(int n) {
        return (n & OBJECT_ID_FLAG) != 0;
    }

    public static CellRange[] findMergedRanges(SheetModel sheetModel, int n, int n2, int n3, int n4) {
        return null;
    }

    public static boolean isValidId(int n) {
        return n >= 0;
    }

    public static String formatRange(int n, int n2, int n3, int n4) {
        return rangeText(n2, n, n2 + Math.max(1, n4) - 1, n + Math.max(1, n3) - 1);
    }

    public static Object nodeValue(NodeRef nodeRef) {
        return nodeRef;
    }

    public static String getText(NodeRef nodeRef) {
        return nodeRef == null ? "" : String.valueOf(nodeRef);
    }

    public static String getText(FormulaCell formulaCell) {
        return formulaCell == null ? "" : String.valueOf(formulaCell);
    }

    public static int rangeKind(int n, int n2, int n3, int n4) {
        return rangeKindOf(n, n2, n3, n4);
    }

    public static boolean isSameSheet(Workbook workbook, SheetModel sheetModel) {
        return workbook != null && sheetModel != null && sheetModel.getWorkbook() == workbook;
    }

    public static FontMetrics getMetrics(Font font) {
        return new java.awt.Canvas().getFontMetrics(font);
    }

    public static String format(Workbook workbook, Object objectValue, CellStyle cellStyle) {
        return null;
    }

    public static String toAreaRef(int n, int n2, int n3, int n4) {
        return rangeText(n, n2, n3, n4);
    }

    public static String getDisplayText(SheetModel sheetModel, int n, int n2) {
        Object v = sheetModel == null ? null : sheetModel.getCellValue(n, n2);
        return v == null ? "" : String.valueOf(v);
    }

    public static Object snapshot(SheetModel sheetModel) {
        return null;
    }

    public static boolean isContainedIn(int n, int n2, int n3, int n4, int n5, int n6, int n7, int n8) {
        return n >= n5 && n2 >= n6 && n + n3 <= n5 + n7 && n2 + n4 <= n6 + n8;
    }

    public static boolean isValidIndex(int n) {
        return n >= 0;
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
        return new Font(stringValue, n, n2);
    }

    public Object getSheetKind(int n) {
        return null;
    }

    public static int rangeWidth(SheetModel sheetModel, int n, int n2, int n3, int n4, float f) {
        return 0;
    }

    public static int rangeHeight(SheetModel sheetModel, int n, int n2, int n3, int n4, float f) {
        return 0;
    }

    public static String toPlainText(FormulaCell formulaCell) {
        return formulaCell == null ? "" : String.valueOf(formulaCell);
    }

    public static String toPlainText(TextContent textContent) {
        return textContent == null ? "" : String.valueOf(textContent);
    }

    public static void updateName(SheetModel sheetModel, String stringValue, boolean flag) {
    }

    public static String getText(SheetModel sheetModel, int n, int n2) {
        Object v = sheetModel == null ? null : sheetModel.getCellValue(n, n2);
        return v == null ? "" : String.valueOf(v);
    }

    public static boolean isEmptyValue(Object objectValue) {
        return objectValue == null || objectValue.toString().isEmpty();
    }

    public static boolean isValidSheetName(String stringValue) {
        return stringValue != null && !stringValue.isEmpty() && stringValue.length() <= 31 && !stringValue.matches(".*[\\[\\]:*?/\\\\].*");
    }

    public static ValueContext getValueContext() {
        return valueContext;
    }

    public static boolean hasDisplayValue(Object objectValue) {
        return objectValue != null && !objectValue.toString().isEmpty();
    }

    public static int sharedFormulaIndex(Formula formula) {
        return 0;
    }

    public static int typeOf(int n) {
        return (n >>> 24) & 0xFF;
    }

    public static short[] removeAttribute(short[] shorts, int n) {
        if (shorts == null) {
            return null;
        }
        for (int i = 0; i + 1 < shorts.length; i += 2) {
            if (shorts[i] == n) {
                short[] out = new short[shorts.length - 2];
                System.arraycopy(shorts, 0, out, 0, i);
                System.arraycopy(shorts, i + 2, out, i, shorts.length - i - 2);
                return out;
            }
        }
        return shorts;
    }

    public static String columnName(int n) {
        return columnLetters(n);
    }

    public static String toFormulaText(FormulaCell formulaCell) {
        return formulaCell == null ? "" : String.valueOf(formulaCell);
    }

    public static String formatValue(Workbook workbook, Object objectValue, int n, int n2, String stringValue) {
        return null;
    }

    public static String formatRef(int n, int n2, int n3, int n4) {
        return rangeText(n2, n, n2 + Math.max(1, n4) - 1, n + Math.max(1, n3) - 1);
    }

    public static int getLocaleId() {
        return java.util.Locale.getDefault().hashCode() & 0xFFFF;
    }

    public static CellData[] resizeCells(CellData[] cellDatas, int n) {
        return cellDatas == null ? new CellData[n] : java.util.Arrays.copyOf(cellDatas, Math.max(n, 0));
    }

    public static boolean isNumericText(String stringValue) {
        if (stringValue == null || stringValue.trim().isEmpty()) {
            return false;
        }
        try {
            Double.parseDouble(stringValue.trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static String formatNumber(double d, int n) {
        java.math.BigDecimal v = new java.math.BigDecimal(d).round(new java.math.MathContext(Math.max(1, Math.min(n, 15))));
        String s = v.stripTrailingZeros().toPlainString();
        return s.equals("-0") ? "0" : s;
    }

    public static Object evaluate(FormulaCell formulaCell) {
        return formulaCell;
    }

    public static void recycle(byte[] bytes) {
    }

    public static String formatPosition(int n, int n2, int n3, int n4) {
        return rangeText(n, n2, n3, n4);
    }

    public static String formatRangeText(int n, int n2, int n3, int n4, int n5, int n6, boolean flag, boolean flag2) {
        return null;
    }

    public static boolean isValidNameText(String stringValue) {
        return stringValue != null && stringValue.matches("[\\p{L}_\\\\][\\p{L}\\d_.]*") && !isValidRefText(stringValue);
    }

    public static int classify(int n, int n2, int n3, int n4) {
        return rangeKindOf(n2, n, n4, n3);
    }

    public static boolean intersects(int n, int n2, int n3, int n4, int n5, int n6, int n7, int n8) {
        return n < n5 + n7 && n5 < n + n3 && n2 < n6 + n8 && n6 < n2 + n4;
    }

    public static int getKind(int n) {
        return (n >>> 24) & 0xFF;
    }

    public static String fieldText(FormulaCell formulaCell) {
        return formulaCell == null ? "" : String.valueOf(formulaCell);
    }

    public static String toText(Workbook workbook, Object objectValue, Object objectValue2) {
        return null;
    }

    public static Object toValue(FormulaCell formulaCell) {
        return formulaCell;
    }

    public static Object toValue(NodeRef nodeRef) {
        return nodeRef;
    }

    public static String toCellName(int n, int n2) {
        return columnLetters(n2) + (n + 1);
    }

    public static boolean hasValue(Object objectValue) {
        return objectValue != null && !objectValue.toString().isEmpty();
    }

    public static Object cellValue(FormulaCell formulaCell) {
        return formulaCell;
    }

    public static Object formulaCellToText(FormulaCell formulaCell) {
        return formulaCell == null ? "" : String.valueOf(formulaCell);
    }

    public static String nodeToText(NodeRef nodeRef) {
        return nodeRef == null ? "" : String.valueOf(nodeRef);
    }

    public static TextAttrReader getTextAttrReader(SheetModel sheetModel) {
        return null;
    }

    public static int toInt(Object objectValue) {
        if (objectValue instanceof Number) {
            return ((Number) objectValue).intValue();
        }
        try {
            return objectValue == null ? 0 : Integer.parseInt(objectValue.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static String getColumnName(int n) {
        return columnLetters(n);
    }

    public static short[] put(short[] shorts, int n, int n2) {
        if (shorts == null) {
            return new short[] {(short) n, (short) n2};
        }
        for (int i = 0; i + 1 < shorts.length; i += 2) {
            if (shorts[i] == n) {
                shorts[i + 1] = (short) n2;
                return shorts;
            }
        }
        short[] out = java.util.Arrays.copyOf(shorts, shorts.length + 2);
        out[shorts.length] = (short) n;
        out[shorts.length + 1] = (short) n2;
        return out;
    }

    public static int get(short[] shorts, int n) {
        for (int i = 0; shorts != null && i + 1 < shorts.length; i += 2) {
            if (shorts[i] == n) {
                return shorts[i + 1];
            }
        }
        return -1;
    }

    public static String toAddress(int n, int n2, int n3, int n4) {
        return rangeText(n2, n, n2 + Math.max(1, n4) - 1, n + Math.max(1, n3) - 1);
    }

    public static String formatValue(FormulaCell formulaCell) {
        return formulaCell == null ? "" : String.valueOf(formulaCell);
    }

    public static boolean needsFormat(Object objectValue) {
        return objectValue != null && !objectValue.toString().isEmpty();
    }

    public static String formatValue(Workbook workbook, Object objectValue, CellStyle cellStyle) {
        return null;
    }

    public static String toDisplay(String stringValue) {
        return stringValue == null ? "" : String.valueOf(stringValue);
    }

    public static int getSheetId(SheetModel sheetModel) {
        return sheetModel == null ? -1 : sheetModel.getSheetIndex();
    }

    public static NameEntry[] removeNulls(Object[] objects) {
        return objects == null ? null : java.util.Arrays.stream(objects).filter(java.util.Objects::nonNull).toArray(NameEntry[]::new);
    }

    public static void clearAll(HashMap hashMap) {
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    public static void setImage(Image image, DocumentModel documentModel) {
    }

    public static int getRegionIndex(Formula formula) {
        return 0;
    }

    public static Object copyFormulaCell(FormulaCell formulaCell) {
        return formulaCell;
    }

    public static Object elementText(TextElement textElement) {
        return textElement == null ? "" : String.valueOf(textElement);
    }

    public static int areaCount(int n, int n2, int n3, int n4) {
        return (int) Math.min(Integer.MAX_VALUE, (long) (n3 - n + 1) * (n4 - n2 + 1));
    }

    public static boolean isWithinBounds(int n, CellRange[] cellRanges, boolean flag) {
        return false;
    }

    public static String getCellText(SheetModel sheetModel, int n, int n2) {
        Object v = sheetModel == null ? null : sheetModel.getCellValue(n, n2);
        return v == null ? "" : String.valueOf(v);
    }

    public static String getDisplayText(FormulaCell formulaCell) {
        return formulaCell == null ? "" : String.valueOf(formulaCell);
    }

    public static int packRange(int n, int n2, int n3, int n4) {
        return ((n3 - n + 1) << 16) | ((n4 - n2 + 1) & 0xFFFF);
    }

    public static boolean checkCellCount(int n, boolean flag) {
        return n >= 0 && n <= MAX_CELLS;
    }

    public static Object createRangeInfo(int n, int n2, int n3, int n4, int n5, int n6, boolean flag, boolean flag2) {
        return null;
    }

    public static boolean canShow(Object objectValue) {
        return objectValue != null && !objectValue.toString().isEmpty();
    }

    public static Object toCellValue(FormulaCell formulaCell) {
        return formulaCell;
    }

    public static boolean isValidRef(String stringValue) {
        return isValidRefText(stringValue);
    }

    public static boolean isFormulaValue(Object objectValue) {
        return objectValue instanceof String && ((String) objectValue).startsWith("=");
    }

    public static float parseFontSize(String stringValue) {
        try {
            return Float.parseFloat(stringValue.trim());
        } catch (RuntimeException e) {
            return -1f;
        }
    }

    public static boolean isEditable(SheetModel sheetModel) {
        return false;
    }

    public static Vector copyList(Vector vector) {
        return (Vector) copyDeep(vector);
    }

    public static Object defaultFormat() {
        return null;
    }

    public static String getFormulaText(TextObject textObject) {
        return textObject == null ? "" : String.valueOf(textObject);
    }

    public static boolean hasDisplayText(Object objectValue) {
        return objectValue != null && !objectValue.toString().isEmpty();
    }

    public static Object compact(Workbook[] workbooks) {
        return null;
    }

    public static Object copyCells(CellData[] cellDatas) {
        return cellDatas == null ? null : cellDatas.clone();
    }

    public static boolean checkRangeLimit(int n, int n2, int n3, boolean flag) {
        return (long) n * n2 * n3 <= MAX_CELLS;
    }

    public static int getFillDirection(int n, int n2, int n3, int n4) {
        return n3 > n ? 0 : n3 < n ? 1 : n4 > n2 ? 2 : n4 < n2 ? 3 : 0;
    }

    public static Color getDefaultColor() {
        return Color.BLACK;
    }

    public static boolean isFormulaIndex(int n) {
        return n >= 0;
    }

    public static Object textOf(NodeRef nodeRef) {
        return nodeRef == null ? "" : String.valueOf(nodeRef);
    }

    public static String textOf(FormulaCell formulaCell) {
        return formulaCell == null ? "" : String.valueOf(formulaCell);
    }

    public static Object toPlainValue(FormulaCell formulaCell) {
        return formulaCell;
    }

    public static boolean isPresent(int n) {
        return n != -1;
    }

    public static String formatRangeRef(int n, int n2, int n3, int n4) {
        return rangeText(n2, n, n2 + Math.max(1, n4) - 1, n + Math.max(1, n3) - 1);
    }

    public static Vector deepClone(Vector vector) {
        return (Vector) copyDeep(vector);
    }

    public static Font getFont(int n, int n2, int n3) {
        return null;
    }

    public static Font getFont(String stringValue, int n, int n2) {
        return null;
    }

    public static int getIdType(int n) {
        return (n >>> 24) & 0xFF;
    }

    public static boolean isQuoted(String stringValue) {
        return stringValue != null && stringValue.length() >= 2 && stringValue.startsWith("'") && stringValue.endsWith("'");
    }

    public static void release(ViewArea[] viewAreas) {
    }

    public static void release(Vector vector) {
    }

    public static void release(CellMap cellMap) {
    }

    public static int[] union(int n, int n2, int n3, int n4, int n5, int n6, int n7, int n8) {
        if (n7 <= 0 || n8 <= 0) {
            return new int[] {n, n2, n3, n4};
        }
        int x = Math.min(n, n5);
        int y = Math.min(n2, n6);
        return new int[] {x, y, Math.max(n + n3, n5 + n7) - x, Math.max(n2 + n4, n6 + n8) - y};
    }

    public static String toRangeText(int n, int n2, int n3, int n4) {
        return rangeText(n2, n, n2 + Math.max(1, n4) - 1, n + Math.max(1, n3) - 1);
    }

    public static String cellAddress(int n, int n2) {
        return columnLetters(n2) + (n + 1);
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

    public void normalize(Vector vector) {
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

    /** Bit set in the id of a drawing object. */
    public static final int OBJECT_ID_FLAG = 0x40000000;
    /** The most cells one operation may touch. */
    public static final long MAX_CELLS = 20_000_000L;
    /** Colour of the grid lines when the sheet sets none. */
    public static final Color GRID_COLOR = new Color(0xD4, 0xD4, 0xD4);
    /** Last row and column index. */
    static final int LAST_ROW = 1048575;
    static final int LAST_COLUMN = 16383;

    /** Column letters of a 0-based column: 0 is A, 26 is AA. */
    static String columnLetters(int column) {
        StringBuilder sb = new StringBuilder();
        int c = column + 1;
        while (c > 0) {
            sb.insert(0, (char) ('A' + (c - 1) % 26));
            c = (c - 1) / 26;
        }
        return sb.toString();
    }

    /** A1 text of a range given by rows and columns: "B2" for one cell, "A1:C3" otherwise. */
    static String rangeText(int row1, int column1, int row2, int column2) {
        String first = columnLetters(column1) + (row1 + 1);
        if (row1 == row2 && column1 == column2) {
            return first;
        }
        return first + ":" + columnLetters(column2) + (row2 + 1);
    }

    /** 0 for a block of cells, 1 for whole rows, 2 for whole columns, 3 for the whole sheet. */
    static int rangeKindOf(int row1, int column1, int row2, int column2) {
        boolean rows = Math.min(column1, column2) <= 0 && Math.max(column1, column2) >= LAST_COLUMN;
        boolean columns = Math.min(row1, row2) <= 0 && Math.max(row1, row2) >= LAST_ROW;
        return rows && columns ? 3 : rows ? 1 : columns ? 2 : 0;
    }

    /** Tells whether a text is an A1 reference such as "B3", "$A$1" or "A1:C4". */
    static boolean isValidRefText(String text) {
        return text != null && text.trim().toUpperCase().matches("\\$?[A-Z]{1,3}\\$?[1-9][0-9]{0,6}(:\\$?[A-Z]{1,3}\\$?[1-9][0-9]{0,6})?");
    }

    /** Copies arrays, lists and maps, and the arrays and lists inside them. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static Object copyDeep(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof Object[]) {
            Object[] a = ((Object[]) value).clone();
            for (int i = 0; i < a.length; i++) {
                a[i] = copyDeep(a[i]);
            }
            return a;
        }
        if (value.getClass().isArray()) {
            int n = java.lang.reflect.Array.getLength(value);
            Object a = java.lang.reflect.Array.newInstance(value.getClass().getComponentType(), n);
            System.arraycopy(value, 0, a, 0, n);
            return a;
        }
        if (value instanceof Vector) {
            Vector out = new Vector();
            for (Object o : (Vector) value) {
                out.add(copyDeep(o));
            }
            return out;
        }
        if (value instanceof java.util.Hashtable) {
            java.util.Hashtable out = new java.util.Hashtable();
            out.putAll((java.util.Map) value);
            return out;
        }
        if (value instanceof java.util.HashMap) {
            return new java.util.HashMap((java.util.Map) value);
        }
        return value;
    }
}
