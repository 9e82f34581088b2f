/*
 * Maps list keys to arrays of function names for the category lists: the key "FunctionType" gives
 * the category names, and a category name followed by "_Type" gives that category's functions. The
 * static block fills the map once when the class loads, and the methods only read it afterwards.
 * getNames hands back a copy of the stored array, and getList is the same lookup under a second
 * name.
 */
package app.chart.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The function catalog by category for the Insert Function lists: the key {@code FunctionType}
 * gives the category keys, and {@code <category>_Type} the names of the functions of a category.
 */
public class FunctionTypes {

    /**
     * The order of this array is the order callers get back from getNames("FunctionType"). "All"
     * and "Recent" have no "_Type" entry below, so looking up "All_Type" or "Recent_Type" gives an
     * empty array.
     */
    private static final String[] CATEGORIES = {"All", "Recent", "Financial", "DateTime", "MathTrig",
        "Statistical", "LookupReference", "Database", "Text", "Logical", "Information"};
    private static final Map<String, String[]> LISTS = new HashMap<>();

    static {
        LISTS.put("FunctionType", CATEGORIES);
        LISTS.put("Financial_Type", new String[] {"FV", "IPMT", "IRR", "NPER", "NPV", "PMT", "PPMT", "PV", "RATE",
            "SLN", "SYD", "DDB", "DB"});
        LISTS.put("DateTime_Type", new String[] {"DATE", "DATEVALUE", "DAY", "DAYS360", "HOUR", "MINUTE", "MONTH",
            "NOW", "SECOND", "TIME", "TIMEVALUE", "TODAY", "WEEKDAY", "YEAR"});
        LISTS.put("MathTrig_Type", new String[] {"ABS", "ACOS", "ASIN", "ATAN", "ATAN2", "CEILING", "COS", "EXP",
            "FLOOR", "INT", "LN", "LOG", "LOG10", "MOD", "PI", "POWER", "PRODUCT", "RAND", "ROUND", "ROUNDDOWN",
            "ROUNDUP", "SIN", "SQRT", "SUM", "SUMIF", "SUMPRODUCT", "TAN", "TRUNC"});
        LISTS.put("Statistical_Type", new String[] {"AVERAGE", "COUNT", "COUNTA", "COUNTBLANK", "COUNTIF", "LARGE",
            "MAX", "MEDIAN", "MIN", "MODE", "RANK", "SMALL", "STDEV", "STDEVP", "VAR", "VARP"});
        LISTS.put("LookupReference_Type", new String[] {"ADDRESS", "CHOOSE", "COLUMN", "COLUMNS", "HLOOKUP", "INDEX",
            "INDIRECT", "LOOKUP", "MATCH", "OFFSET", "ROW", "ROWS", "TRANSPOSE", "VLOOKUP"});
        LISTS.put("Database_Type", new String[] {"DAVERAGE", "DCOUNT", "DCOUNTA", "DGET", "DMAX", "DMIN", "DPRODUCT",
            "DSTDEV", "DSUM", "DVAR"});
        LISTS.put("Text_Type", new String[] {"CHAR", "CLEAN", "CODE", "CONCATENATE", "EXACT", "FIND", "LEFT", "LEN",
            "LOWER", "MID", "PROPER", "REPLACE", "REPT", "RIGHT", "SEARCH", "SUBSTITUTE", "TEXT", "TRIM", "UPPER",
            "VALUE"});
        LISTS.put("Logical_Type", new String[] {"AND", "FALSE", "IF", "NOT", "OR", "TRUE"});
        LISTS.put("Information_Type", new String[] {"CELL", "ISBLANK", "ISERR", "ISERROR", "ISLOGICAL", "ISNA",
            "ISNONTEXT", "ISNUMBER", "ISREF", "ISTEXT", "N", "NA", "TYPE"});
    }

    /** The names listed under the key (empty for an unknown key). */
    public String[] getNames(String key) {
        String[] names = LISTS.get(key);
        // Each call returns a fresh array: a clone of the stored one, so a caller's edits never
        // reach the shared map, or a new empty array for an unknown key.
        return names == null ? new String[0] : names.clone();
    }

    /**
     * Gives exactly what getNames gives for the same key.
     */
    public String[] getList(String key) {
        return getNames(key);
    }
}
