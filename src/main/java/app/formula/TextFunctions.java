/*
 * Evaluates spreadsheet lookup and reference functions for one formula call. evaluate turns the
 * numeric id into a function name through ValueUtil, takes the arguments from the shared
 * CallContext, and stores whatever compute returns through setResult. compute dispatches on the
 * name. Most errors come back as ErrorValue objects, but area throws CallContext.Fail when an
 * argument is not a reference. Helper methods turn references into 0-based boxes, resolve
 * reference text into values, rewrite R1C1 text as A1, and run the exact or approximate search
 * that the lookup cases share.
 */
package app.formula;

import app.model.sheet.Formula;
import app.model.sheet.SheetModel;
import app.sheet.formula.FormulaEvaluator;
import app.sheet.formula.parse.tokens.AreaRef;
import app.sheet.formula.token.operand.RefOperand;
import app.ss.util.ValueUtil;
import emo.doors.DocumentModel;
import emo.doors.value.CellValue;
import emo.doors.value.ErrorValue;
import java.util.ArrayList;

/**
 * The lookup and reference functions, codes 600 to 629 (ValueUtil's table; the lookup wizard
 * writes HLOOKUP 605, INDEX 607, MATCH 609 and VLOOKUP 613).
 */
public class TextFunctions {
    /**
     * Supplies the arguments, the formula's 0-based row and column, and its sheet, and receives
     * the result. evaluate and reference need it set, so use the one-argument constructor.
     */
    CallContext ctx;

    public TextFunctions() {
    }

    public TextFunctions(CallContext ctx) {
        this.ctx = ctx;
    }

    public void evaluate(DocumentModel dm, short id, ArrayList vec) {
        ctx.setResult(compute(ValueUtil.getFunctionName(id), ctx.arguments()));
    }

    private Object compute(String name, CallContext.Args a) {
        switch (name) {
            case "ADDRESS": {
                int row = (int) a.num(0);
                int col = (int) a.num(1);
                // The abs style defaults to 1. Style 1 puts $ before both the column and the row,
                // 2 only before the row, 3 only before the column, and 4 before neither. In R1C1
                // form the non-absolute parts are bracketed, so ADDRESS(2,3,4,FALSE) gives
                // R[2]C[3].
                int abs = a.integer(2, 1);
                if (row < 1 || col < 1 || abs < 1 || abs > 4) {
                    return ErrorValue.of(7);
                }
                // The sheet name is used exactly as given, with no quoting.
                String sheet = a.has(4) ? a.str(4) + "!" : "";
                if (!a.bool(3, true)) {
                    return sheet + "R" + (abs == 1 || abs == 2 ? row : "[" + row + "]")
                            + "C" + (abs == 1 || abs == 3 ? col : "[" + col + "]");
                }
                return sheet + (abs == 1 || abs == 3 ? "$" : "") + FormulaWriter.columnName(col - 1)
                        + (abs == 1 || abs == 2 ? "$" : "") + row;
            }
            case "AREAS": {
                CallContext.AreaValues in = a.size() > 0 && a.v[0] instanceof CallContext.AreaValues ? (CallContext.AreaValues) a.v[0] : null;
                // A multi-area value gives its area count. Any other argument must pass area,
                // which throws code 7 for a non-reference, so a plain reference gives 1.
                return in != null && in.areas > 1 ? (Object) (double) in.areas : area(a, 0).token == null ? (Object) ErrorValue.of(7) : (Object) 1.0;
            }
            case "CHOOSE": {
                int i = (int) a.num(0);
                // Argument 0 is the index itself, so index i selects argument i directly.
                // CHOOSE(2,"a","b") gives "b", and an index of 3 there is out of range.
                if (i < 1 || i >= a.size()) {
                    return ErrorValue.of(7);
                }
                return a.v[i] == CallContext.MISSING ? Double.valueOf(0) : a.v[i];
            }
            case "COLUMN":
            case "ROW": {
                boolean row = name.equals("ROW");
                if (!a.has(0)) {
                    // With no argument, the formula's own 0-based position is converted to
                    // 1-based.
                    return (double) (row ? ctx.getRow() : ctx.getColumn()) + 1;
                }
                int[] box = box(area(a, 0));
                // n is the span minus one, so a single row or column falls through to a plain
                // number.
                int n = row ? box[2] - box[0] : box[3] - box[1];
                if (n > 0) {
                    // a range of several rows (columns) gives the number of each, as an array
                    // formula takes them ({=ROW(A1:A3)}: 1, 2, 3); where one value is wanted its first
                    CallContext.AreaValues out = new CallContext.AreaValues();
                    out.rows = row ? n + 1 : 1;
                    out.cols = row ? 1 : n + 1;
                    for (int i = 0; i <= n; i++) {
                        out.add((double) (row ? box[0] : box[1]) + 1 + i);
                    }
                    return out;
                }
                return (double) (row ? box[0] : box[1]) + 1;
            }
            case "COLUMNS":
            case "ROWS": {
                int[] box = box(a.area(0));
                // For B2:D5 the box is rows 1..4 and columns 1..3, giving ROWS 4 and COLUMNS 3.
                return (double) (name.equals("ROWS") ? box[2] - box[0] : box[3] - box[1]) + 1;
            }
            case "HLOOKUP":
            case "VLOOKUP": {
                Object value = a.value(0);
                CallContext.AreaValues table = area(a, 1);
                int index = (int) a.num(2);
                // The fourth argument defaults to true, which means an approximate match. Only
                // FALSE makes the match exact.
                boolean exact = !a.bool(3, true);
                boolean v = name.equals("VLOOKUP");
                if (index < 1) {
                    return ErrorValue.of(7);
                }
                if (index > (v ? table.cols : table.rows)) {
                    return ErrorValue.of(13); // #REF!
                }
                java.util.List<Object> keys = new java.util.ArrayList<>();
                // VLOOKUP searches the table's first column and HLOOKUP its first row.
                for (int i = 0; i < (v ? table.rows : table.cols); i++) {
                    keys.add(v ? table.at(i, 0) : table.at(0, i));
                }
                int at = lookup(value, keys, exact ? 0 : 1);
                if (at < 0) {
                    return ErrorValue.of(9); // #N/A
                }
                // The matched row (or column) supplies the result at offset index-1.
                return CallContext.nullToZero(v ? table.at(at, index - 1) : table.at(index - 1, at));
            }
            // When a second argument is present its value is the result; otherwise the result is
            // the link text.
            case "HYPERLINK": return a.has(1) ? CallContext.nullToZero(a.value(1)) : a.str(0);
            case "INDEX": {
                CallContext.AreaValues table = a.area(0);
                // The area number defaults to 1. For a multi-area reference it picks part n-1.
                int n = (int) a.num(3, 1);
                if (n < 1 || n > table.areas) {
                    return ErrorValue.of(13); // #REF!
                }
                table = table.areas > 1 ? table.parts.get(n - 1) : table;
                int r = (int) a.num(1, 0);
                int c = (int) a.num(2, 1);
                // When only a row is given and the table is a single row, that number is taken as
                // the column. INDEX(A1:E1,3) becomes row 1, column 3.
                if (!a.has(2) && table.rows == 1) {
                    c = r;
                    r = 1;
                }
                if (r < 0 || c < 0 || r > table.rows || c > table.cols) {
                    return ErrorValue.of(13); // #REF!
                }
                // The row defaults to 0, so INDEX with no row or column on a one-column table
                // returns the whole column.
                if (r == 0 || c == 0) {
                    // row 0 or column 0: the whole column or row
                    CallContext.AreaValues out = new CallContext.AreaValues();
                    out.rows = r == 0 ? table.rows : 1;
                    out.cols = c == 0 ? table.cols : 1;
                    for (int i = 0; i < out.rows * out.cols; i++) {
                        // With both r and c zero, i / cols and i % cols walk the whole table row
                        // by row.
                        out.add(table.at(r == 0 ? i / out.cols : r - 1, c == 0 ? i % out.cols : c - 1));
                    }
                    return out;
                }
                return CallContext.nullToZero(table.at(r - 1, c - 1));
            }
            // With the second argument FALSE, the text is converted from R1C1 to A1 before it is
            // resolved.
            case "INDIRECT": return reference(a.bool(1, true) ? a.str(0) : a1(a.str(0)));
            case "LOOKUP": {
                CallContext.AreaValues in = area(a, 1);
                // A square or tall table is searched down its first column, with results taken
                // from its last column. A wide table uses its first and last rows instead.
                boolean vertical = in.rows >= in.cols;
                java.util.List<Object> keys = new java.util.ArrayList<>();
                java.util.List<Object> results = new java.util.ArrayList<>();
                for (int i = 0; i < (vertical ? in.rows : in.cols); i++) {
                    keys.add(vertical ? in.at(i, 0) : in.at(0, i));
                    results.add(vertical ? in.at(i, in.cols - 1) : in.at(in.rows - 1, i));
                }
                if (a.has(2)) {
                    // A given result vector replaces the table's results. A match beyond its
                    // length gives #N/A.
                    results = a.list(2);
                }
                int at = lookup(a.value(0), keys, 1);
                return at < 0 || at >= results.size() ? (Object) ErrorValue.of(9) : CallContext.nullToZero(results.get(at));
            }
            case "MATCH": {
                // a match type left out after its comma, as in MATCH(x,r,), is 0: exact
                int type = a.size() > 2 && !a.has(2) ? 0 : (int) Math.signum(a.num(2, 1));
                int at = lookup(a.value(0), a.list(1), type);
                return at < 0 ? (Object) ErrorValue.of(9) : (Object) (double) (at + 1);
            }
            case "OFFSET": {
                CallContext.AreaValues base = area(a, 0);
                int[] box = box(base);
                // r and c are the 0-based top-left corner of the new area, and the height and
                // width default to the base's own size. For a base B2:C3 (box 1,1,2,2),
                // OFFSET(base,1,1) gives rows 2..3 and columns 2..3.
                int r = box[0] + (int) a.num(1);
                int c = box[1] + (int) a.num(2);
                int h = a.has(3) ? (int) a.num(3) : box[2] - box[0] + 1;
                int w = a.has(4) ? (int) a.num(4) : box[3] - box[1] + 1;
                if (r < 0 || c < 0 || h < 1 || w < 1) {
                    return ErrorValue.of(13);
                }
                SheetModel on = CallContext.sheetOf(ctx.getSheet(), base.token);
                // A base on another sheet is qualified with its quoted name, doubling any
                // apostrophes. A base on the formula's sheet stays unqualified, so it resolves
                // against ctx's sheet.
                String sheet = on == null || on == ctx.getSheet() ? "" : "'" + on.getName().replace("'", "''") + "'!";
                // The new area is built as A1 text and resolved by reference, so the result holds
                // that area's values.
                return reference(sheet + FormulaWriter.columnName(c) + (r + 1) + ":" + FormulaWriter.columnName(c + w - 1) + (r + h));
            }
            case "TRANSPOSE": {
                CallContext.AreaValues in = a.area(0);
                CallContext.AreaValues out = new CallContext.AreaValues();
                // add fills output row by row, so walking the input column by column writes each
                // input column as an output row.
                out.rows = in.cols;
                out.cols = in.rows;
                for (int c = 0; c < in.cols; c++) {
                    for (int r = 0; r < in.rows; r++) {
                        out.add(CallContext.nullToZero(in.at(r, c)));
                    }
                }
                return out;
            }
            // Function names not handled above give error code 11.
            default: return ErrorValue.of(11);
        }
    }

    /** Argument i, which must be a reference (#VALUE! otherwise). */
    static CallContext.AreaValues area(CallContext.Args a, int i) {
        // This throws rather than returning an error, so it ends the whole case however deeply it
        // is called.
        if (i >= a.size() || !(a.v[i] instanceof CallContext.AreaValues) || ((CallContext.AreaValues) a.v[i]).token == null) {
            throw new CallContext.Fail(7);
        }
        return (CallContext.AreaValues) a.v[i];
    }

    /** The first row, first column, last row and last column of a reference's area. */
    static int[] box(CallContext.AreaValues area) {
        // The box is 0-based. Values with no area or cell token are placed at 0,0 and sized by
        // their own grid.
        Object t = area.token;
        if (t instanceof AreaRef) {
            AreaRef r = (AreaRef) t;
            return new int[] {r.firstRow, r.firstCol, r.lastRow, r.lastCol};
        }
        if (t instanceof RefOperand) {
            RefOperand r = (RefOperand) t;
            return new int[] {r.row, r.column, r.row, r.column};
        }
        return new int[] {0, 0, area.rows - 1, area.cols - 1};
    }

    /** The values of the reference a text names (A1, Sheet2!B2:C3, a defined name), #REF! for none. */
    private Object reference(String text) {
        SheetModel sheet = ctx.getSheet();
        // The text is parsed as a formula relative to the current cell. With no sheet there is
        // nothing to resolve, and the result is #REF!.
        Formula f = sheet == null ? null : FormulaEvaluator.evaluateRefs("=" + text, sheet, ctx.getRow(), ctx.getColumn());
        CellValue ref = f == null || f.getTokens() == null ? null : CallContext.referenceOf(f.getTokens());
        // Text that is a single defined name is resolved through that name's tokens on the sheet.
        if (ref == null && f != null && f.getTokens() != null && f.getTokens().length == 1
                && f.getTokens()[0] instanceof app.sheet.formula.parse.tokens.NameToken) {
            ref = CallContext.referenceOf(CallContext.namedTokens(sheet, (app.sheet.formula.parse.tokens.NameToken) f.getTokens()[0]));
        }
        if (ref == null) {
            return ErrorValue.of(13);
        }
        return CallContext.areaValues(sheet, ref);
    }

    /** An R1C1 reference text (R2C3, R[-1]C, Sheet2!R1C1:R2C2) as A1 text, R[n] and C[n] from the formula's cell. */
    private String a1(String text) {
        // Each group is either a bracketed signed offset or optional digits, matched
        // case-insensitively. appendTail keeps the text between matches, such as sheet prefixes
        // and the colon.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?i)R(\\[-?\\d+\\]|\\d*)C(\\[-?\\d+\\]|\\d*)").matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            int r = r1c1(m.group(1), ctx.getRow());
            int c = r1c1(m.group(2), ctx.getColumn());
            // From a formula at 0-based row 4, R[-1]C becomes row 3 in the formula's own column. A
            // negative result writes #REF!, which then fails to resolve.
            m.appendReplacement(sb, r < 0 || c < 0 ? "#REF!" : FormulaWriter.columnName(c) + (r + 1));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /** A row or column of R1C1 text: 3 the third, [-1] one before the formula's, none its own. */
    private static int r1c1(String s, int at) {
        // "3" gives 0-based 2, "[-1]" at row 4 gives 3, and an empty part gives the formula's own
        // row or column.
        return s.isEmpty() ? at : s.startsWith("[") ? at + Integer.parseInt(s.substring(1, s.length() - 1)) : Integer.parseInt(s) - 1;
    }

    /**
     * The position (0-based) of value in values: type 0 the first equal one (texts ignoring case,
     * with * and ? as wildcards), 1 the last not greater in ascending values, -1 the last not
     * smaller in descending values; -1 for none.
     */
    static int lookup(Object value, java.util.List<?> values, int type) {
        int found = -1;
        for (int i = 0; i < values.size(); i++) {
            Object v = values.get(i);
            // Empty cells are skipped in every search mode.
            if (v == null) {
                continue;
            }
            if (type == 0) {
                if (value instanceof String && v instanceof String ? ((String) v).toLowerCase().matches(SheetFunctions.wildcard(((String) value).toLowerCase()))
                        : CallContext.compareValues(value, v) == 0) {
                    return i;
                }
                continue;
            }
            // Multiplying by type flips the comparison for descending data, so c < 0 always means
            // value lies before v. Ascending [1,3,5] searched for 4 finds index 1. Descending
            // [5,3,1] searched for 4 stops at 3, leaving index 0.
            int c = CallContext.compareValues(value, v) * type;
            if (c < 0) {
                break;
            }
            found = i;
            // An equal value ends a descending search at once. An ascending search keeps going, so
            // [1,3,3,5] searched for 3 gives index 2.
            if (c == 0 && type < 0) {
                break;
            }
        }
        return found;
    }
}
