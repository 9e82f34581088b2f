package app.ss.util;

import app.base.edit.TextObject;
import app.calc.cell.FormulaCell;
import app.core.text.model.TextElement;
import app.doc.rich.content.RichTextValue;
import app.formula.FormulaRefUtil;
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

    public static boolean isValid(int value) {
        return value >= 0;
    }

    /** 0 for a block of cells, 1 for whole columns, 2 for whole rows, 3 for the whole sheet. */
    public static int getRangeType(int startRow, int startCol, int endRow, int endCol) {
        int kind = rangeKindOf(startRow, startCol, endRow, endCol);
        return kind == 1 || kind == 2 ? 3 - kind : kind;
    }

    public static String getRangeName(int row, int col, int endRow, int endCol) {
        return rangeText(row, col, endRow, endCol);
    }

    /**
     * The names of the function codes. The program's code fixes some: its formula builders
     * name the lookup wizard's (FormulaFiller) HLOOKUP 605, INDEX 607, MATCH 609, VLOOKUP 613
     * and, for a date or time text, DATEVALUE 382 and TIMEVALUE 394; the conditional sum's
     * (RegionData) SUM 470 of IF 792; the solver model's (SolverModel) COUNT 506, MAX 525, MIN 528
     * and INT 440. FormulaRefUtil treats 469 as SUBTOTAL and 606 as the hyperlink flag,
     * FormulaFunctions' switch gives the information functions 710 to 727, and
     * FunctionDispatcher's code 802 evaluates a text as a formula (EVALUATE). The other names of
     * the help's function lists (HelpMenu) run in their order around those places: the date
     * functions from 380 (DATEVALUE 382 and TIMEVALUE 394 place them without JDATE), the
     * mathematical from 420, the statistical from 500, the lookup from 600, the database from
     * 630, the text from 660, the engineering from 740, the logical from 790 and the financial
     * from 300. FunctionDispatcher sends each code to the function class of its range.
     */
    private static final java.util.Map<Integer, String> FUNCTION_NAMES = new java.util.HashMap<>();
    private static final java.util.Map<String, Integer> FUNCTION_CODES = new java.util.HashMap<>();

    static {
        String[] math = {"ABS", "ACOS", "ACOSH", "ASIN", "ASINH", "ATAN", "ATAN2", "ATANH", "CEILING", "COMBIN",
            "COS", "COSH", "COUNTIF", "DEGREES", "EVEN", "EXP", "FACT", "FACTDOUBLE", "FLOOR", "GCD", "INT", "LCM",
            "LN", "LOG", "LOG10", "MDETERM", "MINVERSE", "MMULT", "MOD", "MROUND", "MULTINOMIAL", "ODD", "PI",
            "POWER", "PRODUCT", "QUOTIENT", "RADIANS", "RAND", "RANDBETWEEN", "ROMAN", "ROUND", "ROUNDDOWN",
            "ROUNDUP", "SERIESSUM", "SIGN", "SIN", "SINH", "SQRT", "SQRTPI", "SUBTOTAL", "SUM", "SUMIF",
            "SUMPRODUCT", "SUMSQ", "SUMX2MY2", "SUMX2PY2", "SUMXMY2", "TAN", "TANH", "TRUNC"};
        String[] date = {"DATE", "DATEDIF", "DATEVALUE", "DAY", "DAYS360", "EDATE", "EOMONTH", "HOUR", "MINUTE",
            "MONTH", "NETWORKDAYS", "NOW", "SECOND", "TIME", "TIMEVALUE", "TODAY", "WEEKDAY", "WEEKNUM", "WORKDAY",
            "YEAR", "YEARFRAC"};
        String[] logical = {"AND", "FALSE", "IF", "NOT", "OR", "TRUE", "IFERROR"};
        String[] lookup = {"ADDRESS", "AREAS", "CHOOSE", "COLUMN", "COLUMNS", "HLOOKUP", "HYPERLINK", "INDEX",
            "INDIRECT", "MATCH", "OFFSET", "ROW", "ROWS", "VLOOKUP", "LOOKUP", "TRANSPOSE"};
        // FormulaFunctions: 710 and 724 test parity, 711 CELL ... 727 TYPE
        String[] info = {"ISEVEN", "CELL", "COUNTBLANK", "ERROR.TYPE", "INFO", "ISBLANK", "ISERR", "ISERROR",
            "ISLOGICAL", "ISNA", "ISNONTEXT", "ISNUMBER", "ISREF", "ISTEXT", "ISODD", "N", "NA", "TYPE"};
        String[] database = {"DAVERAGE", "DCOUNT", "DCOUNTA", "DGET", "DMAX", "DMIN", "DPRODUCT", "DSTDEV",
            "DSTDEVP", "DSUM", "DVAR", "DVARP", "GETPIVOTDATA"};
        String[] text = {"ASC", "CHAR", "CLEAN", "CODE", "CONCATENATE", "DOLLAR", "EXACT", "FIND", "FINDB", "FIXED",
            "LEFT", "LEFTB", "LEN", "LENB", "LOWER", "MID", "MIDB", "NUMBERSTRING", "PROPER", "REPLACE", "REPLACEB",
            "REPT", "RIGHT", "RIGHTB", "RMB", "SEARCH", "SEARCHB", "SUBSTITUTE", "T", "TEXT", "TRIM", "UPPER",
            "VALUE", "WIDECHAR"};
        String[] engineering = {"BESSELI", "BESSELJ", "BESSELK", "BESSELY", "BIN2DEC", "BIN2HEX", "BIN2OCT",
            "COMPLEX", "CONVERT", "DEC2BIN", "DEC2HEX", "DEC2OCT", "DELTA", "ERF", "ERFC", "GESTEP", "HEX2BIN",
            "HEX2DEC", "HEX2OCT", "IMABS", "IMAGINARY", "IMARGUMENT", "IMCONJUGATE", "IMCOS", "IMDIV", "IMEXP",
            "IMLN", "IMLOG10", "IMLOG2", "IMPOWER", "IMPRODUCT", "IMREAL", "IMSIN", "IMSQRT", "IMSUB", "IMSUM",
            "OCT2BIN", "OCT2DEC", "OCT2HEX"};
        String[] financial = {"ACCRINT", "ACCRINTM", "AMORDEGRC", "AMORLINC", "COUPDAYBS", "COUPDAYS", "COUPDAYSNC",
            "COUPNCD", "COUPNUM", "COUPPCD", "CUMIPMT", "CUMPRINC", "DB", "DDB", "DISC", "DOLLARDE", "DOLLARFR",
            "DURATION", "EFFECT", "FV", "FVSCHEDULE", "INTRATE", "IPMT", "IRR", "ISPMT", "MDURATION", "MIRR",
            "NOMINAL", "NPER", "NPV", "NUM2TXT", "ODDFPRICE", "ODDFYIELD", "ODDLPRICE", "ODDLYIELD", "PMT", "POSTTAX",
            "PPMT", "PRETAX", "PRICE", "PRICEDISC", "PRICEMAT", "PV", "RATE", "RECEIVED", "SLN", "SYD", "TBILLEQ",
            "TBILLPRICE", "TBILLYIELD", "VDB", "XIRR", "XNPV", "YIELD", "YIELDDISC", "YIELDMAT"};
        String[][] lists = {math, date, logical, lookup, info, database, text, engineering, financial};
        int[] starts = {420, 380, 790, 600, 710, 630, 660, 740, 300};
        for (int l = 0; l < lists.length; l++) {
            for (int i = 0; i < lists[l].length; i++) {
                FUNCTION_NAMES.put(starts[l] + i, lists[l][i]);
            }
        }
        // the statistical functions around COUNT 506, MAX 525 and MIN 528
        String[] statistical = {"AVEDEV", "AVERAGE", "AVERAGEA", "BETADIST", "BETAINV", "BINOMDIST", "CHIDIST",
            "CHIINV", "CHITEST", "CONFIDENCE", "CORREL", "COUNTA", "COVAR", "CRITBINOM", "DEVSQ", "EXPONDIST", "FDIST",
            "FINV", "FISHER", "FISHERINV", "FORECAST", "FREQUENCY", "FTEST", "GAMMADIST", "GAMMAINV", "GAMMALN",
            "GEOMEAN", "GROWTH", "HARMEAN", "HYPGEOMDIST", "INTERCEPT", "KURT", "LARGE", "LINEST", "LOGEST", "LOGINV",
            "LOGNORMDIST", "MAXA", "MEDIAN", "MINA", "MODE", "NEGBINOMDIST", "NORMDIST", "NORMINV", "NORMSDIST",
            "NORMSINV", "PEARSON", "PERCENTILE", "PERCENTRANK", "PERMUT", "POISSON", "PROB", "QUARTILE", "RANK", "RSQ",
            "SKEW", "SLOPE", "SMALL", "STANDARDIZE", "STDEV", "STDEVA", "STDEVP", "STDEVPA", "STEYX", "TDIST", "TINV",
            "TREND", "TRIMMEAN", "TTEST", "VAR", "VARA", "VARP", "VARPA", "WEIBULL", "ZTEST"};
        FUNCTION_NAMES.put(506, "COUNT");
        FUNCTION_NAMES.put(525, "MAX");
        FUNCTION_NAMES.put(528, "MIN");
        int code = 500;
        for (String name : statistical) {
            while (FUNCTION_NAMES.containsKey(code)) {
                code++;
            }
            FUNCTION_NAMES.put(code, name);
        }
        FUNCTION_NAMES.put(802, "EVALUATE");
        for (java.util.Map.Entry<Integer, String> e : FUNCTION_NAMES.entrySet()) {
            FUNCTION_CODES.put(e.getValue(), e.getKey());
        }
    }

    /** The code of a function name (any case), or -1 when the table has none. */
    public static int getFunctionCode(String name) {
        Integer code = name == null ? null : FUNCTION_CODES.get(name.toUpperCase(java.util.Locale.ROOT));
        return code == null ? -1 : code;
    }

    public static String getFunctionName(int n) {
        return FUNCTION_NAMES.get(n);
    }

    public static String getFunctionName(short type) {
        return FUNCTION_NAMES.get((int) type);
    }

    public static Object copyValue(Object object) {
        return copyDeep(object);
    }

    public static Vector copyValue(Vector vec) {
        return (Vector) copyDeep(vec);
    }

    public static Color getDefaultGridColor() {
        return GRID_COLOR;
    }

    public static Vector deepCopy(Vector others) {
        return (Vector) copyDeep(others);
    }

    public static int[][] deepCopy(int[][] valueIndexes) {
        return (int[][]) copyDeep(valueIndexes);
    }

    public static int[] deepCopy(int[] baseRowIndexes) {
        return (int[]) copyDeep(baseRowIndexes);
    }

    public static Object[][] deepCopy(Object[][] valueGrid) {
        return (Object[][]) copyDeep(valueGrid);
    }

    public static CellAddress deepCopy(CellAddress sourceRange) {
        return (CellAddress) copyDeep(sourceRange);
    }

    public static String[] deepCopy(String[] columnNames) {
        return (String[]) copyDeep(columnNames);
    }

    public static double[][] deepCopy(double[][] groupParams) {
        return (double[][]) copyDeep(groupParams);
    }

    public static Hashtable deepCopy(Hashtable cachedValues) {
        return (Hashtable) copyDeep(cachedValues);
    }

    public static Formula[] deepCopy(Formula[] formatRules) {
        return (Formula[]) copyDeep(formatRules);
    }

    public static Object deepCopy(Object objectValue) {
        return copyDeep(objectValue);
    }

    public static CellAddress[] deepCopy(CellAddress[] cacheFields) {
        return (CellAddress[]) copyDeep(cacheFields);
    }

    public static String[][] deepCopy(String[][] fieldItems) {
        return (String[][]) copyDeep(fieldItems);
    }

    public static HashMap deepCopy(HashMap objectsByName) {
        return (HashMap) copyDeep(objectsByName);
    }

    public static String functionName(int n) {
        return getFunctionName(n);
    }

    public static String formulaText(FormulaCell macro) {
        return macro == null ? "" : String.valueOf(macro);
    }

    public static FontMetrics getFontMetrics(Font labelFont) {
        return new java.awt.Canvas().getFontMetrics(labelFont);
    }

    public static String getRangeAddress(int startRow, int startCol, int endRow, int endCol) {
        return rangeText(startRow, startCol, endRow, endCol);
    }

    public static String toText(FormulaCell val) {
        return val == null ? "" : String.valueOf(val);
    }

    public static String toText(RichTextValue value) {
        return value == null ? "" : String.valueOf(value);
    }

    public static boolean namesEqual(String ref, String existing) {
        return ref == null ? existing == null : ref.equalsIgnoreCase(existing);
    }

    public static int getSheetType(int sheet) {
        return (sheet >>> 24) & 0xFF;
    }

    /** True for an id that names a drawing object: the layer numbers them from 1 (as CommonUtil.isObjectId). */
    public static boolean isObjectId(int oid) {
        return oid > 0;
    }

    public static CellRange[] findMergedRanges(SheetModel model, int startRow, int startColumn, int endRow, int endColumn) {
        return null;
    }

    public static boolean isValidId(int destRef) {
        return destRef >= 0;
    }

    /**
     * The reference text of the block of rowFlag rows by colFlag columns from (col, row), as
     * formatReference gives it for a selection (RegionData: a data region's start cell and size).
     */
    public static String buildRangeRef(int baseCol, int baseRow, int col, int row, int rowFlag, int colFlag,
            boolean relative, boolean supported) {
        return (String) formatReference(baseRow, baseCol, col, row, colFlag, rowFlag, relative, supported);
    }

    public static String formatRange(int startCol, int startRow, int columnCount, int rowCount) {
        return rangeText(startRow, startCol, startRow + Math.max(1, rowCount) - 1, startCol + Math.max(1, columnCount) - 1);
    }

    public static Object nodeValue(NodeRef cell) {
        return cell;
    }

    public static String getText(NodeRef value) {
        return value == null ? "" : String.valueOf(value);
    }

    public static String getText(FormulaCell formulaCell) {
        return formulaCell == null ? "" : String.valueOf(formulaCell);
    }

    public static int rangeKind(int row1, int col1, int row2, int col2) {
        return rangeKindOf(row1, col1, row2, col2);
    }

    public static boolean isSameSheet(Workbook view3, SheetModel sheet) {
        return view3 != null && sheet != null && sheet.getWorkbook() == view3;
    }

    public static FontMetrics getMetrics(Font font) {
        return new java.awt.Canvas().getFontMetrics(font);
    }

    /** The text of a value (a formula's result for a formula), whole numbers without decimals. */
    public static String format(Workbook book, Object object, CellStyle cellStyle) {
        if (object instanceof Formula) {
            object = ((Formula) object).getValue();
        }
        if (object instanceof Double && !((Double) object).isInfinite() && (Double) object == Math.rint((Double) object)
                && Math.abs((Double) object) < 1e15) {
            return String.valueOf(((Double) object).longValue());
        }
        return object == null ? "" : String.valueOf(object);
    }

    public static String toAreaRef(int row1, int column1, int row2, int column2) {
        return rangeText(row1, column1, row2, column2);
    }

    public static String getDisplayText(SheetModel sheet, int row, int col) {
        Object v = sheet == null ? null : sheet.getCellValue(row, col);
        return v == null ? "" : String.valueOf(v);
    }

    public static Object snapshot(SheetModel sh) {
        return null;
    }

    public static boolean isContainedIn(int band, int ybStart, int rowCount, int columnCount, int startRow, int startCol, int width, int height) {
        return band >= startRow && ybStart >= startCol && band + rowCount <= startRow + width && ybStart + columnCount <= startCol + height;
    }

    public static boolean isValidIndex(int index) {
        return index >= 0;
    }

    public static boolean isValidRangeList(int n, Vector ranges, boolean flag) {
        return false;
    }

    /** Whether an attribute value read from a cell is set (a missing attribute reads as 0 or -1). */
    public static boolean isDefined(int n) {
        return n != 0 && n != -1;
    }

    public static boolean isValidName(String stringValue) {
        return stringValue != null && stringValue.matches("[\\p{L}_\\\\][\\p{L}\\d_.]*");
    }

    public static Font createFont(String name, int style, int n) {
        return new Font(name, style, n);
    }

    /** The kind of a sheet from its id (0 worksheet, 10 other sheet, 20 mapped item). */
    public static byte getSheetKind(int n) {
        return getKind(n);
    }

    public static int rangeWidth(SheetModel sheet, int startRow, int startCol, int endRow, int endCol, float zoom) {
        return 0;
    }

    public static int rangeHeight(SheetModel sheet, int startRow, int startCol, int endRow, int endCol, float zoom) {
        return 0;
    }

    public static String toPlainText(FormulaCell cellValue) {
        return cellValue == null ? "" : String.valueOf(cellValue);
    }

    public static String toPlainText(TextContent value) {
        return value == null ? "" : String.valueOf(value);
    }

    public static void updateName(SheetModel context, String stringValue, boolean flag) {
    }

    /** The text the cell shows (a formula's result in the cell's number format), "" for none. */
    public static String getText(SheetModel context, int row, int n) {
        String v = context == null ? null : app.input.SheetView.cellText(context, row, n);
        return v == null ? "" : v;
    }

    public static boolean isEmptyValue(Object obj) {
        return obj == null || obj.toString().isEmpty();
    }

    public static boolean isValidSheetName(String newsheetname) {
        return newsheetname != null && !newsheetname.isEmpty() && newsheetname.length() <= 31 && !newsheetname.matches(".*[\\[\\]:*?/\\\\].*");
    }

    public static ValueContext getValueContext() {
        return valueContext;
    }

    public static boolean hasDisplayValue(Object cellObj) {
        return cellObj != null && !cellObj.toString().isEmpty();
    }

    public static int sharedFormulaIndex(Formula sample) {
        return FormulaRefUtil.getExternalIndex(sample);
    }

    public static int typeOf(int id) {
        return (id >>> 24) & 0xFF;
    }

    /** The value of attribute n in (key, value) pairs, or -1 when it is missing. */
    public static int getAttribute(short[] shorts, int n) {
        if (shorts != null) {
            for (int i = 0; i + 1 < shorts.length; i += 2) {
                if (shorts[i] == (short) n) {
                    return shorts[i + 1];
                }
            }
        }
        return -1;
    }

    /** The pairs with attribute n set to value (its pair replaced, or added at the end). */
    public static short[] setAttribute(short[] shorts, int n, int value) {
        short[] out = removeAttribute(shorts, n);
        int len = out == null ? 0 : out.length;
        short[] res = new short[len + 2];
        if (out != null) {
            System.arraycopy(out, 0, res, 0, len);
        }
        res[len] = (short) n;
        res[len + 1] = (short) value;
        return res;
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

    public static String columnName(int col) {
        return columnLetters(col);
    }

    public static String toFormulaText(FormulaCell rawValue) {
        return rawValue == null ? "" : String.valueOf(rawValue);
    }

    public static String formatValue(Workbook book, Object value, int mode, int flags, String formatCode) {
        return value == null ? "" : String.valueOf(value);
    }

    public static String formatRef(int column, int row, int columnCount, int rowCount) {
        return rangeText(row, column, row + Math.max(1, rowCount) - 1, column + Math.max(1, columnCount) - 1);
    }

    public static int getLocaleId() {
        return java.util.Locale.getDefault().hashCode() & 0xFFFF;
    }

    public static CellData[] resizeCells(CellData[] cells, int n) {
        return cells == null ? new CellData[n] : java.util.Arrays.copyOf(cells, Math.max(n, 0));
    }

    public static boolean isNumericText(String rv) {
        if (rv == null || rv.trim().isEmpty()) {
            return false;
        }
        try {
            Double.parseDouble(rv.trim());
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

    public static Object evaluate(FormulaCell value) {
        return value;
    }

    public static void recycle(byte[] data) {
    }

    public static String formatPosition(int colStart, int rowStart, int colEnd, int rowEnd) {
        return rangeText(rowStart, colStart, rowEnd, colEnd);
    }

    /**
     * A1 text of the block of columnCount columns by rowCount rows from (startRow, startCol); baseCol and baseRow are the
     * offsets of the reference cell, used only by relative R1C1 forms. forceDollar makes both ends
     * absolute ($A$1:$B$2); flag keeps whole rows and columns in the short form (1:3, A:C).
     */
    public static String formatRangeText(int baseCol, int baseRow, int startCol, int startRow, int columnCount, int rowCount, boolean flag, boolean forceDollar) {
        int endCol = startCol + Math.max(1, columnCount) - 1, endRow = startRow + Math.max(1, rowCount) - 1;
        String d = forceDollar ? "$" : "";
        int kind = flag ? rangeKindOf(startRow, startCol, endRow, endCol) : 0;
        if (kind == 1) {
            return d + (startRow + 1) + ":" + d + (endRow + 1);
        }
        if (kind == 2) {
            return d + columnLetters(startCol) + ":" + d + columnLetters(endCol);
        }
        String first = d + columnLetters(startCol) + d + (startRow + 1);
        if (startRow == endRow && startCol == endCol) {
            return first;
        }
        return first + ":" + d + columnLetters(endCol) + d + (endRow + 1);
    }

    public static boolean isValidNameText(String name) {
        return name != null && name.matches("[\\p{L}_\\\\][\\p{L}\\d_.]*") && !isValidRefText(name);
    }

    public static int classify(int left, int top, int right, int bottom) {
        return rangeKindOf(top, left, bottom, right);
    }

    public static boolean intersects(int band, int ybStart, int rowCount, int columnCount, int startRow, int startCol, int width, int height) {
        return band < startRow + width && startRow < band + rowCount && ybStart < startCol + height && startCol < ybStart + columnCount;
    }

    /** The kind in the top byte of an id. */
    public static byte getKind(int n) {
        return (byte) ((n >>> 24) & 0xFF);
    }

    public static String fieldText(FormulaCell content) {
        return content == null ? "" : String.valueOf(content);
    }

    public static String toText(Workbook workbook, Object content, Object objectValue) {
        return content == null ? "" : String.valueOf(content);
    }

    public static Object toValue(FormulaCell value) {
        return value;
    }

    public static Object toValue(NodeRef txt) {
        return txt;
    }

    public static String toCellName(int row, int col) {
        return columnLetters(col) + (row + 1);
    }

    public static boolean hasValue(Object obj) {
        return obj != null && !obj.toString().isEmpty();
    }

    public static Object cellValue(FormulaCell operand) {
        return operand;
    }

    public static Object formulaCellToText(FormulaCell formulaCell) {
        return formulaCell == null ? "" : String.valueOf(formulaCell);
    }

    public static String nodeToText(NodeRef obj) {
        return obj == null ? "" : String.valueOf(obj);
    }

    public static TextAttrReader getTextAttrReader(SheetModel tsheet) {
        return null;
    }

    public static int toInt(Object source) {
        if (source instanceof Number) {
            return ((Number) source).intValue();
        }
        try {
            return source == null ? 0 : Integer.parseInt(source.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static String getColumnName(int col) {
        return columnLetters(col);
    }

    public static short[] put(short[] attributes, int attr, int value) {
        if (attributes == null) {
            return new short[] {(short) attr, (short) value};
        }
        for (int i = 0; i + 1 < attributes.length; i += 2) {
            if (attributes[i] == attr) {
                attributes[i + 1] = (short) value;
                return attributes;
            }
        }
        short[] out = java.util.Arrays.copyOf(attributes, attributes.length + 2);
        out[attributes.length] = (short) attr;
        out[attributes.length + 1] = (short) value;
        return out;
    }

    public static int get(short[] attributes, int key) {
        for (int i = 0; attributes != null && i + 1 < attributes.length; i += 2) {
            if (attributes[i] == key) {
                return attributes[i + 1];
            }
        }
        return -1;
    }

    public static String toAddress(int col, int row, int columnCount, int rowCount) {
        return rangeText(row, col, row + Math.max(1, rowCount) - 1, col + Math.max(1, columnCount) - 1);
    }

    public static String formatValue(FormulaCell cellValue) {
        return cellValue == null ? "" : String.valueOf(cellValue);
    }

    public static boolean needsFormat(Object _obj) {
        return _obj != null && !_obj.toString().isEmpty();
    }

    public static String formatValue(Workbook context, Object _obj, CellStyle style) {
        return _obj == null ? "" : String.valueOf(_obj);
    }

    public static String toDisplay(String stringValue) {
        return stringValue == null ? "" : String.valueOf(stringValue);
    }

    public static int getSheetId(SheetModel book) {
        return book == null ? -1 : book.getSheetIndex();
    }

    public static NameEntry[] removeNulls(Object[] entries) {
        return entries == null ? null : java.util.Arrays.stream(entries).filter(java.util.Objects::nonNull).toArray(NameEntry[]::new);
    }

    public static void clearAll(HashMap objectsByName) {
        if (objectsByName != null) {
            objectsByName.clear();
        }
    }

    public static void setImage(Image image, DocumentModel docModel) {
    }

    public static int getRegionIndex(Formula formula) {
        return 0;
    }

    public static Object copyFormulaCell(FormulaCell newValue) {
        return newValue;
    }

    public static Object elementText(TextElement obj) {
        return obj == null ? "" : String.valueOf(obj);
    }

    public static int areaCount(int startRow, int startCol, int endRow, int endCol) {
        return (int) Math.min(Integer.MAX_VALUE, (long) (endRow - startRow + 1) * (endCol - startCol + 1));
    }

    /**
     * Whether one entry written into the ranges on each of n sheets (RangeFill.pasteRange, Ctrl+Enter)
     * stays within the cells a change may write (MAX_CELLS).
     */
    public static boolean isWithinBounds(int n, CellRange[] doorList, boolean flag) {
        if (doorList == null) {
            return false;
        }
        long cells = 0;
        for (CellRange r : doorList) {
            if (r != null) {
                cells += (long) r.getRowCount() * r.getColCount();
            }
        }
        return cells * n <= MAX_CELLS;
    }

    public static String getCellText(SheetModel grid, int row, int n) {
        Object v = grid == null ? null : grid.getCellValue(row, n);
        return v == null ? "" : String.valueOf(v);
    }

    public static String getDisplayText(FormulaCell value) {
        return value == null ? "" : String.valueOf(value);
    }

    public static int packRange(int startRow, int startCol, int endRow, int endCol) {
        return ((endRow - startRow + 1) << 16) | ((endCol - startCol + 1) & 0xFFFF);
    }

    public static boolean checkCellCount(int count, boolean flag) {
        return count >= 0 && count <= MAX_CELLS;
    }

    public static Object createRangeInfo(int type, int index, int col, int row, int cols, int rows, boolean flag, boolean option) {
        return null;
    }

    public static boolean canShow(Object value) {
        return value != null && !value.toString().isEmpty();
    }

    public static Object toCellValue(FormulaCell vobj) {
        return vobj;
    }

    public static boolean isValidRef(String text) {
        return isValidRefText(text);
    }

    public static boolean isFormulaValue(Object objectValue) {
        return objectValue instanceof String && ((String) objectValue).startsWith("=");
    }

    public static float parseFontSize(String str) {
        try {
            return Float.parseFloat(str.trim());
        } catch (RuntimeException e) {
            return -1f;
        }
    }

    public static boolean isEditable(SheetModel ms) {
        return ms != null;
    }

    public static Vector copyList(Vector cells) {
        return (Vector) copyDeep(cells);
    }

    public static Object defaultFormat() {
        return null;
    }

    public static String getFormulaText(TextObject fc) {
        return fc == null ? "" : String.valueOf(fc);
    }

    /** The formula text of a formula cell ("" when it has none). */
    public static String getFormulaText(app.calc.cell.FormulaCell fc) {
        return fc == null ? "" : fc.getFormulaText(0);
    }

    public static boolean hasDisplayText(Object valTemp) {
        return valTemp != null && !valTemp.toString().isEmpty();
    }

    public static Object compact(Workbook[] workbookArr) {
        return null;
    }

    public static Object copyCells(CellData[] returns) {
        return returns == null ? null : returns.clone();
    }

    public static boolean checkRangeLimit(int sheetCount, int rows, int cols, boolean flag) {
        return (long) sheetCount * rows * cols <= MAX_CELLS;
    }

    public static int getFillDirection(int r1, int c1, int r2, int c2) {
        return r2 > r1 ? 0 : r2 < r1 ? 1 : c2 > c1 ? 2 : c2 < c1 ? 3 : 0;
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

    public static Object toPlainValue(FormulaCell obj) {
        return obj;
    }

    public static boolean isPresent(int n) {
        return n != -1;
    }

    public static String formatRangeRef(int startCol, int startRow, int columnCount, int rowCount) {
        return rangeText(startRow, startCol, startRow + Math.max(1, rowCount) - 1, startCol + Math.max(1, columnCount) - 1);
    }

    public static Vector deepClone(Vector vector) {
        return (Vector) copyDeep(vector);
    }

    public static Font getFont(int fontId, int style, int size) {
        return null;
    }

    public static Font getFont(String name, int style, int size) {
        return new Font(name, style, size);
    }

    public static int getIdType(int curColId) {
        return (curColId >>> 24) & 0xFF;
    }

    public static boolean isQuoted(String text) {
        return text != null && text.startsWith("'");
    }

    public static void release(ViewArea[] cellHandlers) {
    }

    public static void release(Vector columns) {
    }

    public static void release(CellMap cellMap) {
    }

    public static int[] union(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        if (w2 <= 0 || h2 <= 0) {
            return new int[] {x1, y1, w1, h1};
        }
        int x = Math.min(x1, x2);
        int y = Math.min(y1, y2);
        return new int[] {x, y, Math.max(x1 + w1, x2 + w2) - x, Math.max(y1 + h1, y2 + h2) - y};
    }

    public static String toRangeText(int startCol, int startRow, int columnCount, int rowCount) {
        return rangeText(startRow, startCol, startRow + Math.max(1, rowCount) - 1, startCol + Math.max(1, columnCount) - 1);
    }

    public static String cellAddress(int row, int col) {
        return columnLetters(col) + (row + 1);
    }

    /**
     * The A1 text of the range of columnCount columns and rowCount rows from startColumn,
     * startRow ("$B$2:$C$9" when flag asks for an absolute reference); baseRow, baseCol are the base row and
     * column of a relative reference and style the reference style.
     */
    public static String toRangeText(int baseRow, int baseCol, int startColumn, int startRow, int columnCount, int rowCount, boolean flag, int style) {
        return toReferenceText(startColumn + Math.max(1, columnCount) - 1, startRow + Math.max(1, rowCount) - 1, startColumn,
                startRow, 0, style, flag, false);
    }

    /**
     * The A1 reference text of a range given by its end and start cells, e.g. "$A$1:$C$9" when
     * absolute; mode, style and flag are the reference mode and style of the caller.
     */
    public static String toReferenceText(int endCol, int endRow, int startCol, int startRow, int mode, int style,
            boolean absolute, boolean flag) {
        String a = absolute ? "$" : "";
        String first = a + columnLetters(startCol) + a + (startRow + 1);
        if (endCol == startCol && endRow == startRow) {
            return first;
        }
        return first + ":" + a + columnLetters(endCol) + a + (endRow + 1);
    }

    public static String toRangeRef(int firstColumn, int firstRow, int columnCount, int rowCount) {
        return rangeText(firstRow, firstColumn, firstRow + rowCount - 1, firstColumn + columnCount - 1);
    }

    /** A name with surrounding blanks and quotes taken off. */
    public static String normalize(String stringValue) {
        if (stringValue == null) {
            return null;
        }
        String t = stringValue.trim();
        if (t.length() >= 2 && t.charAt(0) == '\'' && t.charAt(t.length() - 1) == '\'') {
            t = t.substring(1, t.length() - 1);
        }
        return t;
    }

    /** A copy of the list of ranges, to be sorted without touching the caller's list. */
    public static Vector normalize(Vector vector) {
        return vector == null ? new Vector() : new Vector(vector);
    }

    /** A copy of the array's entries that are set (null for null): a file dialog's chosen files, none when it closed with no file. */
    public static Object copyOf(Object[] array) {
        return array == null ? null : java.util.Arrays.stream(array).filter(java.util.Objects::nonNull)
                .toArray(n -> (Object[]) java.lang.reflect.Array.newInstance(array.getClass().getComponentType(), n));
    }

    public static Object copyOf(Vector dataNames) {
        return copyDeep(dataNames);
    }

    public static String linkText(NodeRef value) {
        return value == null ? "" : String.valueOf(value);
    }

    public static Object cellText(FormulaCell value) {
        return value == null ? "" : String.valueOf(value);
    }

    public static byte getTabType(int tabIndex) {
        return 0;
    }

    public static int getFeatureCount(CellData controller, int n) {
        return 0;
    }

    public static int getRefCount(int id) {
        return 0;
    }

    /** The text the cell shows with the style's number format ("" for an empty cell). */
    public static String formatText(Workbook workbook, CellData cellData, CellStyle cellStyle) {
        Object v = cellData == null ? null : cellData.getValue();
        if (v == null) {
            return "";
        }
        String text = format(workbook, v, cellStyle);
        return text == null ? String.valueOf(v) : text;
    }

    /** The text of a cell value (not a cell) in the given style. */
    public static String formatText(Workbook workbook, Object value, CellStyle cellStyle) {
        if (value instanceof CellData) {
            return formatText(workbook, (CellData) value, cellStyle);
        }
        if (value == null) {
            return "";
        }
        String text = format(workbook, value, cellStyle);
        return text == null ? String.valueOf(value) : text;
    }

    public static Object toDisplayValue(Object book, Object obj, Object objectValue) {
        return book;
    }

    public static int sheetMode(int index) {
        return 0;
    }

    public static boolean isFiltered(Object workbook, SheetModel sheet) {
        return false;
    }

    public static int computeRowHeight(SheetModel sheetModel, int startRow, int endRow, int textContext) {
        return 0;
    }

    public static int computeColumnWidth(SheetModel sheetModel, int startCol, int endCol, int textContext) {
        return 0;
    }

    public static int validate(int state) {
        return 0;
    }

    /**
     * A block of cells as A1 text, "$A$1:$C$4" (absolute, as every caller asks with rowRel true),
     * or "A1:C4"; a single cell gives one address.
     */
    public static Object formatReference(int fixRow, int fixColumn, int firstColumn, int firstRow, int columnCount, int rowCount, boolean rowRel, boolean columnRel) {
        String d = rowRel ? "$" : "";
        String first = d + columnLetters(firstColumn) + d + (firstRow + 1);
        if (columnCount <= 1 && rowCount <= 1) {
            return first;
        }
        return first + ":" + d + columnLetters(firstColumn + Math.max(1, columnCount) - 1) + d + (firstRow + Math.max(1, rowCount));
    }

    public static String toStringValue(int n) {
        return null;
    }

    public static Object collectValues(SheetModel sm, Vector doors) {
        return null;
    }

    public static String joinValues(Object objectValue) {
        return null;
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

    /**
     * Copies arrays, lists and maps, the arrays and lists inside them, and the objects a paste
     * copies (a defined name, which a saved copy must not share with the book).
     */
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
            for (Object o : ((java.util.Map) value).entrySet()) {
                java.util.Map.Entry e = (java.util.Map.Entry) o;
                out.put(e.getKey(), copyDeep(e.getValue()));
            }
            return out;
        }
        if (value instanceof java.util.HashMap) {
            java.util.HashMap out = new java.util.HashMap();
            for (Object o : ((java.util.Map) value).entrySet()) {
                java.util.Map.Entry e = (java.util.Map.Entry) o;
                out.put(e.getKey(), copyDeep(e.getValue()));
            }
            return out;
        }
        if (value instanceof emo.doors.CopyableObject) {
            return ((emo.doors.CopyableObject) value).clone();
        }
        return value;
    }

    /** The class of a mode: its low byte. */
    public static int classify(int n) {
        return n & 0xFF;
    }

    /** The class of a stored item: 0 for none, the low byte of a number, else 2 (present). */
    public static int classify(Object o) {
        return o == null ? 0 : o instanceof Number ? ((Number) o).intValue() & 0xFF : 2;
    }

    /**
     * A1 text of a reference given as sheet, first column and row, then column and row counts:
     * "B3" for one cell, "B3:C5" otherwise; the flags ask for absolute ("$") rows and columns.
     */
    public static String toReference(int sheet, int unused, int column, int row, int columns, int rows,
            boolean absolute, boolean wide) {
        String text = rangeText(row, column, row + Math.max(1, rows) - 1, column + Math.max(1, columns) - 1);
        return absolute ? text.replaceAll("([A-Z]+)(\\d+)", "\\$$1\\$$2") : text;
    }

    /** Width in pixels of a text in the primary font of composite metrics. */
    public static int stringWidth(emo.commonkit.font.CompositeFontMetrics metrics, String text) {
        if (text == null) {
            return 0;
        }
        Object m = metrics == null ? null : metrics.primary;
        if (m instanceof java.awt.FontMetrics) {
            return ((java.awt.FontMetrics) m).stringWidth(text);
        }
        return new java.awt.Canvas().getFontMetrics(new Font(Font.SANS_SERIF, Font.PLAIN, 12)).stringWidth(text);
    }

    /** The text a cell value (or a stored cell) shows. */
    public static String getDisplayText(app.model.sheet.Workbook book, Object value, Object format) {
        Object v = value instanceof emo.doors.CellData ? ((emo.doors.CellData) value).getValue() : value;
        return v == null ? "" : String.valueOf(v);
    }
}
