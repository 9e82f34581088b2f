package app.formula;

import app.model.sheet.Formula;
import app.model.sheet.SheetModel;
import app.sheet.calc.eval.value.NumberCell;
import app.sheet.calc.eval.value.RangeCell;
import app.sheet.edit.CellInfo;
import app.sheet.formula.FormulaEvaluator;
import app.sheet.formula.values.MatrixCell;
import emo.doors.value.CellValue;
import emo.doors.value.ErrorValue;
import emo.sheet.eval.BooleanValue;

/**
 * Class call context used by the sheet program.
 */
public class CallContext {
    public EvalEngine engine;
    public FormulaEnvironment environment = new FormulaEnvironment();
    public ColumnFunctions columnFunctions;
    public RowFunctions rowFunctions;
    public SheetFunctions sheetFunctions = new SheetFunctions();
    public CellFunctions cellFunctions = new CellFunctions(this);
    public TextFunctions textFunctions;
    public LogicalFunctions logicalFunctions;
    public LookupFunctions lookupFunctions;
    public FormulaFunctions formulaFunctions;
    public DateFunctions dateFunctions;
    public InfoFunctions infoFunctions;
    public Pool contextPool = new Pool();

    /** Spare contexts for nested evaluations (EVALUATE-like calls), reused when not busy. */
    public static class Pool {
        private final java.util.ArrayList<CallContext> contexts = new java.util.ArrayList<>();

        /** A context that is not evaluating, made when all are busy. */
        public CallContext acquire() {
            for (CallContext c : contexts) {
                if (!c.isBusy()) {
                    return c;
                }
            }
            CallContext c = new CallContext();
            contexts.add(c);
            return c;
        }
    }
    CellValue result;
    SheetModel sheet;
    int row;
    int column;
    boolean busy;
    CellInfo cellInfo;
    FormulaEvaluator model;
    short error;
    FormulaCalculator calculator;
    double number;
    String text;
    boolean booleanValue;
    CellValue value;
    /** The result a function class set (setNumber, setText, setBoolean, setValue, push...). */
    Object outcome;

    public CallContext() {
    }

    public CallContext(FormulaEvaluator model) {
        this.model = model;
        this.engine = new EvalEngine();
        this.engine.owner = model;
    }

    /** An assistant that carries the text of the shape formula cell fc of document doc to a paste. */
    public app.model.assist.AssistantInterface createAssistant(Object doc, app.calc.cell.FormulaCell fc) {
        app.core.clip.ClipAssistant assistant = new app.core.clip.ClipAssistant();
        assistant.setValue(app.core.clip.ClipAssistant.TEXT, fc == null ? null : fc.getText());
        return assistant;
    }

    public void setError(short s) {
        this.error = s;
    }

    public CellValue getResult() {
        return result;
    }

    public SheetModel getSheet() {
        return sheet;
    }

    public void setCalculator(FormulaCalculator formulaCalculator) {
        this.calculator = formulaCalculator;
    }

    /**
     * Computes the formula's postfix tokens at the cell and stores the result in the formula
     * (Formula.setValue) and in getResult(). Numbers, strings, booleans, errors, cell and area
     * references (an area gives its values to SUM-like use, its first value elsewhere), the
     * arithmetic, comparison, concatenation, percent and sign operators are computed here.
     */
    public void evaluate(SheetModel sheet, int row, int col, Formula formula, boolean flag) {
        this.sheet = sheet;
        this.row = row;
        this.column = col;
        this.error = 0;
        if (waitsForPrecedent(sheet, formula)) {
            return;
        }
        busy = true;
        try {
            // an array formula (type 2: entered as one, or written by the conditional sum) takes
            // its ranges element by element where one value is wanted
            Object value = compute(sheet, formula == null ? null : formula.getTokens(), formula != null && formula.getType() == 2,
                    arrayIndex(sheet, row, col, formula));
            if (formula != null) {
                formula.setValue(value);
            }
            // A formula that is one reference gives the reference itself (the caller resolves it)
            CellValue[] tokens = formula == null ? null : formula.getTokens();
            if (tokens != null && tokens.length == 1 && tokens[0] instanceof app.sheet.formula.parse.tokens.NameToken) {
                // a formula that is one defined name gives the name's reference
                tokens = namedTokens(sheet, (app.sheet.formula.parse.tokens.NameToken) tokens[0]);
            }
            CellValue ref = referenceOf(tokens);
            result = ref != null ? ref : toToken(value);
            if (engine != null) {
                engine.sheet = sheet;
                engine.resultText = value instanceof ErrorValue ? ErrorValue.getErrorText((short) ((ErrorValue) value).getCode())
                        : value == null ? "" : value instanceof Double ? emo.sheet.layout.ValueUtils.formatGeneral((Double) value)
                        : String.valueOf(value);
            }
        } finally {
            busy = false;
        }
    }

    /**
     * While the recalculation engine works through its queue (RecalcEngine.processDirtyCells), a
     * formula whose references reach a formula still queued (flag 1024) and not yet computed is
     * not computed now: the engine is told by result code 1024, with the precedent as its
     * pendingCell, to compute that one first and this one again after it. A precedent that is
     * itself waiting (flag 2048) closes a circle: code 2048, and the formula is computed with the
     * values at hand. Without this, a formula above the cells it sums (A1 =SUM(A2:A4) over
     * formulas) took their old values in sheet order. An array formula's cells (type 2) are
     * computed as they come: the engine takes their code once the array is done.
     */
    private boolean waitsForPrecedent(SheetModel sheet, Formula formula) {
        app.sheet.recalc.RecalcEngine engine = calculator == null ? null : calculator.config;
        if (engine == null || !engine.calculating || formula == null || !formula.hasFlag(1024) || formula.getType() == 2) {
            return false;
        }
        Formula queued = queuedPrecedent(sheet, formula, formula.getTokens(), 0);
        if (queued == null) {
            return false;
        }
        if (queued.hasFlag(2048)) {
            calculator.resultCode = 2048;
            return false;
        }
        calculator.resultCode = 1024;
        engine.pendingCell = queued;
        return true;
    }

    /** The first formula that the tokens' references reach which is queued (1024) and is not self. */
    private static Formula queuedPrecedent(SheetModel sheet, Formula self, CellValue[] tokens, int depth) {
        if (tokens == null || depth > 8) {
            return null;
        }
        for (CellValue t : tokens) {
            int r0;
            int c0;
            int r1;
            int c1;
            if (t instanceof app.sheet.formula.parse.tokens.AreaRef) {
                app.sheet.formula.parse.tokens.AreaRef a = (app.sheet.formula.parse.tokens.AreaRef) t;
                r0 = a.firstRow;
                c0 = a.firstCol;
                r1 = a.lastRow;
                c1 = a.lastCol;
            } else if (t instanceof app.sheet.formula.token.operand.RefOperand) {
                app.sheet.formula.token.operand.RefOperand ref = (app.sheet.formula.token.operand.RefOperand) t;
                r0 = r1 = ref.row;
                c0 = c1 = ref.column;
            } else if (t instanceof app.sheet.formula.parse.tokens.NameToken) {
                Formula f = queuedPrecedent(sheet, self, namedTokens(sheet, (app.sheet.formula.parse.tokens.NameToken) t), depth + 1);
                if (f != null) {
                    return f;
                }
                continue;
            } else {
                continue;
            }
            SheetModel on = sheetOf(sheet, t);
            if (on == null) {
                continue;
            }
            r1 = Math.min(r1, on.getLastRow());
            c1 = Math.min(c1, on.getLastColumn());
            for (int r = r0; r <= r1; r++) {
                for (int c = c0; c <= c1; c++) {
                    Object v = on.getCellValue(r, c);
                    if (v instanceof emo.ss1.cell.ValueHolder && v != self && ((Formula) v).hasFlag(1024)) {
                        return (Formula) v;
                    }
                }
            }
        }
        return null;
    }

    public void recalculate(SheetModel sheet, int row, int col, Formula formula) {
        evaluate(sheet, row, col, formula, true);
    }

    /** The values of a reference token on the sheet (an AreaValues), as a formula reads them. */
    static Object areaValues(SheetModel sheet, CellValue ref) {
        return computeTop(sheet, new CellValue[] {ref});
    }

    /** The reference token of postfix tokens that are one reference (maybe in brackets), else null. */
    static CellValue referenceOf(CellValue[] tokens) {
        if (tokens == null || tokens.length == 0) {
            return null;
        }
        for (int i = 1; i < tokens.length; i++) {
            if (tokens[i].getType() != 215) {
                return null;
            }
        }
        CellValue t = tokens[0];
        return t instanceof app.sheet.formula.token.operand.RefOperand || t instanceof app.sheet.formula.parse.tokens.AreaRef
                ? t : null;
    }

    /** The sheet a reference token names: its own for a sheet-qualified one, else the given sheet. */
    static SheetModel sheetOf(SheetModel sheet, CellValue t) {
        int index = t instanceof app.sheet.formula.token.MultipleCell ? ((app.sheet.formula.token.MultipleCell) t).arrayIndex
                : t instanceof app.sheet.formula.token.MultipleAreaCell ? ((app.sheet.formula.token.MultipleAreaCell) t).arrayIndex : -1;
        if (index < 0 || sheet == null || sheet.getWorkbook() == null) {
            return sheet;
        }
        String[] parts = sheet.getWorkbook().getRefParts(index);
        SheetModel named = parts != null && parts.length > 2 && parts[2] != null ? sheet.getWorkbook().findSheet(parts[2]) : null;
        return named != null ? named : sheet;
    }

    /** The value of postfix tokens: Double, String, Boolean or ErrorValue (null for none). */
    static Object compute(SheetModel sheet, CellValue[] tokens) {
        return compute(sheet, tokens, false);
    }

    /**
     * The value of postfix tokens; with array, as an array formula: the comparisons, operators and
     * IF take a range element by element and give an array, which SUM and the other aggregates
     * take whole, and whose first element is the value of the cell.
     */
    static Object compute(SheetModel sheet, CellValue[] tokens, boolean array) {
        return compute(sheet, tokens, array, 0);
    }

    /**
     * The value of postfix tokens as the cell at element index of an array formula's cells shows
     * it: that element of an array result (#N/A past its end), the value itself otherwise.
     */
    static Object compute(SheetModel sheet, CellValue[] tokens, boolean array, int index) {
        Object top = computeTop(sheet, tokens, array);
        if (top instanceof java.util.List) {
            java.util.List<?> list = (java.util.List<?>) top;
            top = list.isEmpty() ? null : index == 0 || list.size() == 1 ? nullToZero(list.get(0))
                    : index < list.size() ? nullToZero(list.get(index)) : ErrorValue.of(9);
        }
        return top;
    }

    /**
     * The place of cell (row, col) among the cells of its array formula, row by row: the cells of
     * one array formula (type 2, entered over a range: DoorCache.paintCells) share its tokens, so
     * the block of neighbours holding the same tokens is the array's range. 0 for other formulas.
     */
    static int arrayIndex(SheetModel sheet, int row, int col, Formula formula) {
        if (sheet == null || formula == null || formula.getType() != 2 || formula.getTokens() == null
                || sheet.getCellValue(row, col) != formula) {
            return 0;
        }
        CellValue[] tokens = formula.getTokens();
        int top = row;
        while (top > 0 && sameArray(sheet.getCellValue(top - 1, col), tokens)) {
            top--;
        }
        int left = col;
        while (left > 0 && sameArray(sheet.getCellValue(row, left - 1), tokens)) {
            left--;
        }
        int right = col;
        while (sameArray(sheet.getCellValue(row, right + 1), tokens)) {
            right++;
        }
        return (row - top) * (right - left + 1) + (col - left);
    }

    private static boolean sameArray(Object cell, CellValue[] tokens) {
        return cell instanceof Formula && ((Formula) cell).getType() == 2 && ((Formula) cell).getTokens() == tokens;
    }

    /** The value of postfix tokens before an area is taken for its first value. */
    static Object computeTop(SheetModel sheet, CellValue[] tokens) {
        return computeTop(sheet, tokens, false);
    }

    static Object computeTop(SheetModel sheet, CellValue[] tokens, boolean array) {
        if (tokens == null || tokens.length == 0) {
            return null;
        }
        java.util.ArrayDeque<Object> stack = new java.util.ArrayDeque<>();
        for (CellValue t : tokens) {
            short type = t.getType();
            if (t instanceof ErrorValue) {
                stack.push(t);
            } else if (t instanceof app.sheet.formula.parse.tokens.NameToken) {
                CellValue[] named = namedTokens(sheet, (app.sheet.formula.parse.tokens.NameToken) t);
                stack.push(named == null ? ErrorValue.of(11) : computeTop(sheet, named, array));
            } else if (t instanceof app.sheet.formula.parse.tokens.StringCell) {
                stack.push(String.valueOf(((app.sheet.formula.parse.tokens.StringCell) t).value));
            } else if (t instanceof app.sheet.formula.parse.tokens.AreaRef) {
                app.sheet.formula.parse.tokens.AreaRef a = (app.sheet.formula.parse.tokens.AreaRef) t;
                AreaValues values = new AreaValues();
                SheetModel on = sheetOf(sheet, t);
                // whole rows or columns stop at the used part of the sheet
                int lastRow = on == null ? a.lastRow : Math.min(a.lastRow, Math.max(on.getLastRow(), a.firstRow));
                int lastCol = on == null ? a.lastCol : Math.min(a.lastCol, Math.max(on.getLastColumn(), a.firstCol));
                values.rows = lastRow - a.firstRow + 1;
                values.cols = lastCol - a.firstCol + 1;
                for (int r = a.firstRow; r <= lastRow; r++) {
                    for (int c = a.firstCol; c <= lastCol; c++) {
                        values.add(on, r, c, cellValue(on, r, c));
                    }
                }
                values.token = t;
                stack.push(values);
            } else if (t instanceof app.sheet.formula.token.operand.RefOperand) {
                app.sheet.formula.token.operand.RefOperand ref = (app.sheet.formula.token.operand.RefOperand) t;
                // a one-cell area: an empty cell stays blank for the functions (ISBLANK, COUNT)
                // and reads as 0 where one value is wanted
                AreaValues cell = new AreaValues();
                SheetModel on = sheetOf(sheet, t);
                cell.add(on, ref.row, ref.column, cellValue(on, ref.row, ref.column));
                cell.token = t;
                stack.push(cell);
            } else if (t instanceof app.sheet.formula.token.ExcelNumCell) {
                stack.push(((app.sheet.formula.token.ExcelNumCell) t).value);
            } else if (type == 5 || type == 6) {
                stack.push(type == 6);
            } else if (type == 118) {
                stack.push(MISSING);
            } else if (t instanceof app.sheet.formula.token.CallCell) {
                app.sheet.formula.token.CallCell call = (app.sheet.formula.token.CallCell) t;
                String name = t instanceof app.sheet.formula.token.FunctionCell
                        ? ((app.sheet.formula.token.FunctionCell) t).name : app.ss.util.ValueUtil.getFunctionName(type);
                Object[] args = new Object[call.argCount];
                for (int i = args.length - 1; i >= 0; i--) {
                    args[i] = stack.isEmpty() ? MISSING : stack.pop();
                }
                int code = t instanceof app.sheet.formula.token.FunctionCell ? app.ss.util.ValueUtil.getFunctionCode(name) : type;
                Object r = code >= 710 && code < 740 ? dispatch(sheet, (short) code, null, args)
                        : array ? callElementwise(name, args) : callFunction(name, args);
                // a name no built-in function has goes to the document's registered functions
                stack.push(r != UNKNOWN ? r : sheet == null ? ErrorValue.of(11) : dispatch(sheet, (short) code, name, args));
            } else if (type >= 200 && type <= 217 && type != 215) {
                if (array) {
                    applyElementwise(type, stack);
                } else {
                    applyOperator(type, stack);
                }
            }
        }
        return stack.isEmpty() ? null : stack.pop();
    }

    /**
     * A call of a function whose behaviour the first commit defines (FormulaFunctions, codes 710
     * to 739, or by name a function the document registers), made through FunctionDispatcher:
     * the arguments go as tokens (a reference as its token), and the result is what the function
     * class set on a fresh context.
     */
    private static Object dispatch(SheetModel sheet, short code, String name, Object[] args) {
        CallContext ctx = new CallContext();
        ctx.sheet = sheet;
        ctx.environment.sheet = sheet;
        ctx.environment.owner = ctx;
        java.util.ArrayList<CellValue> vec = new java.util.ArrayList<>();
        for (Object a : args) {
            if (a instanceof AreaValues && ((AreaValues) a).token instanceof app.sheet.calc.eval.value.RangeCell) {
                // what the range was resolved to for this call (FormulaFunctions copies it)
                ((app.sheet.calc.eval.value.RangeCell) ((AreaValues) a).token).reference = a;
            }
            vec.add(a instanceof AreaValues && ((AreaValues) a).token != null ? ((AreaValues) a).token
                    : a == MISSING ? CellValue.CODE_255 : a == null ? CellValue.EMPTY
                    : argumentToken(single(a)));
        }
        if (name != null) {
            FunctionDispatcher.invokeNamed(ctx, name, vec);
        } else {
            FunctionDispatcher.dispatch(sheet == null ? null : sheet.getApplication(), ctx, code, vec);
        }
        if (ctx.error != 0) {
            return ErrorValue.of(ctx.error);
        }
        return ctx.outcome instanceof Number ? (Object) ((Number) ctx.outcome).doubleValue()
                : ctx.outcome == null ? ErrorValue.of(7) : ctx.outcome;
    }

    /** The token of a computed argument: a number as the number operand the function classes read. */
    private static CellValue argumentToken(Object v) {
        return v instanceof Double ? new app.sheet.formula.values.NumberOperand((Double) v) : toToken(v);
    }

    /** The tokens of a defined name's formula (the workbook's name list and name table), or null. */
    static CellValue[] namedTokens(SheetModel sheet, app.sheet.formula.parse.tokens.NameToken t) {
        app.model.sheet.Workbook book = sheet == null ? null : sheet.getWorkbook();
        String name = book == null ? null : book.getNameText(t.nameIndex & 0xFFFF);
        Formula named = name == null ? null : book.getNamedFormula(sheet, name);
        return named == null ? null : named.getTokens();
    }

    /** The result of callFunction for a name it has no function of. */
    private static final Object UNKNOWN = new Object();

    /** An argument left out, as in IF(A1,,2). */
    private static final Object MISSING = new Object();

    /**
     * The built-in functions computed here: SUM, COUNT, COUNTA, AVERAGE, MAX, MIN (over numbers,
     * areas and values), IF, AND, OR, NOT, ABS, ROUND, CONCATENATE and SUBTOTAL; the others in more().
     */
    static Object callFunction(String name, Object[] args) {
        if (name == null) {
            return ErrorValue.of(11);
        }
        String n = name.toUpperCase(java.util.Locale.ROOT);
        java.util.List<Object> flat = new java.util.ArrayList<>();
        for (Object a : args) {
            if (a instanceof java.util.List) {
                flat.addAll((java.util.List<?>) a);
            } else if (a != MISSING) {
                flat.add(a);
            }
        }
        switch (n) {
            case "SUM":
            case "COUNT":
            case "AVERAGE":
            case "MAX":
            case "MIN": {
                double sum = 0;
                double max = Double.NEGATIVE_INFINITY;
                double min = Double.POSITIVE_INFINITY;
                int count = 0;
                for (Object v : flat) {
                    if (v instanceof ErrorValue) {
                        return v;
                    }
                    if (v instanceof Double) {
                        double d = (Double) v;
                        sum += d;
                        max = Math.max(max, d);
                        min = Math.min(min, d);
                        count++;
                    }
                }
                switch (n) {
                    case "SUM": return sum;
                    case "COUNT": return (double) count;
                    case "AVERAGE": return count == 0 ? (Object) ErrorValue.of(8) : (Object) (sum / count);
                    case "MAX": return count == 0 ? 0.0 : max;
                    default: return count == 0 ? 0.0 : min;
                }
            }
            case "COUNTA": {
                int count = 0;
                for (Object v : flat) {
                    if (v != null && !"".equals(v)) {
                        count++;
                    }
                }
                return (double) count;
            }
            case "IF": {
                Object c = args.length > 0 ? single(args[0]) : MISSING;
                if (c instanceof ErrorValue) {
                    return c;
                }
                Double b = toNumber(c == MISSING ? null : c);
                if (b == null) {
                    return ErrorValue.of(7);
                }
                int pick = b != 0 ? 1 : 2;
                if (pick >= args.length) {
                    return pick == 1 ? Boolean.TRUE : Boolean.FALSE;
                }
                Object r = single(args[pick]);
                return r == MISSING ? Double.valueOf(0) : r;
            }
            case "AND":
            case "OR": {
                boolean and = n.equals("AND");
                boolean r = and;
                for (Object v : flat) {
                    if (v instanceof ErrorValue) {
                        return v;
                    }
                    Double d = v instanceof String ? null : toNumber(v);
                    if (d != null) {
                        r = and ? r && d != 0 : r || d != 0;
                    }
                }
                return r;
            }
            case "NOT": {
                Double d = args.length == 1 ? toNumber(single(args[0])) : null;
                return d == null ? (Object) ErrorValue.of(7) : (Object) (d == 0);
            }
            case "ABS": {
                Double d = args.length == 1 ? toNumber(single(args[0])) : null;
                return d == null ? (Object) ErrorValue.of(7) : (Object) Math.abs(d);
            }
            case "ROUND":
            case "ROUNDUP":
            case "ROUNDDOWN": {
                // the first commit's rounding (FunctionDispatcher): half away from zero, up, down
                ErrorValue error = errorIn(args);
                if (error != null) {
                    return error;
                }
                Double d = args.length == 2 ? toNumber(single(args[0])) : null;
                Double digits = args.length == 2 ? toNumber(single(args[1])) : null;
                if (d == null || digits == null) {
                    return ErrorValue.of(7);
                }
                return n.equals("ROUND") ? FunctionDispatcher.roundNearest(d, digits)
                        : n.equals("ROUNDUP") ? FunctionDispatcher.roundUp(d, digits) : FunctionDispatcher.roundDown(d, digits);
            }
            case "CONCATENATE": {
                StringBuilder sb = new StringBuilder();
                for (Object v : flat) {
                    if (v instanceof ErrorValue) {
                        return v;
                    }
                    sb.append(text(v));
                }
                return sb.toString();
            }
            case "SUBTOTAL":
                return subtotal(args);
            default:
                return more(n, args, flat);
        }
    }

    /** Excel date serial 0: 1899-12-30 (serials from 61 on, 1900-03-01, are exact). */
    private static final java.time.LocalDate DAY_ZERO = java.time.LocalDate.of(1899, 12, 30);

    /** The number of an argument (areas give their first value), or null when it has none. */
    private static Double arg(Object[] args, int i) {
        return i < args.length && args[i] != MISSING ? toNumber(single(args[i])) : null;
    }

    /** The first error among the arguments (areas as a whole excepted), or null. */
    private static ErrorValue errorIn(Object[] args) {
        for (Object a : args) {
            if (a instanceof ErrorValue) {
                return (ErrorValue) a;
            }
        }
        return null;
    }

    /** Compares a lookup value with a cell value: numbers by value, texts ignoring case. */
    private static int compareValues(Object a, Object b) {
        boolean as = a instanceof String;
        boolean bs = b instanceof String;
        if (as && bs) {
            return ((String) a).compareToIgnoreCase((String) b);
        }
        if (as != bs) {
            return as ? 1 : -1;
        }
        Double x = toNumber(a);
        Double y = toNumber(b);
        return Double.compare(x == null ? 0 : x, y == null ? 0 : y);
    }

    /** The position (0-based) of value in values: exact, or the last not greater in sorted values; -1 for none. */
    private static int lookup(Object value, java.util.List<?> values, boolean exact) {
        int found = -1;
        for (int i = 0; i < values.size(); i++) {
            Object v = values.get(i);
            if (v == null) {
                continue;
            }
            int c = compareValues(value, v);
            if (exact) {
                if (c == 0) {
                    return i;
                }
            } else {
                if (c < 0) {
                    break;
                }
                found = i;
            }
        }
        return found;
    }

    private static java.time.LocalDate dateOf(Double serial) {
        return serial == null || serial < 1 ? null : DAY_ZERO.plusDays((long) Math.floor(serial));
    }

    /**
     * The math, text, logical, lookup and date functions after the list ones: INT, MOD, POWER,
     * SQRT, PRODUCT, SUMPRODUCT, ROUNDUP, ROUNDDOWN, PI; LEN, LEFT, RIGHT, MID, UPPER, LOWER, TRIM, FIND,
     * SUBSTITUTE, REPT, EXACT, VALUE; TRUE, FALSE, IFERROR, ISBLANK, ISNUMBER, ISTEXT, ISERROR;
     * VLOOKUP, HLOOKUP, INDEX, MATCH, CHOOSE; DATE, YEAR, MONTH, DAY, TODAY. Others give #NAME?.
     */
    private static Object more(String n, Object[] args, java.util.List<Object> flat) {
        switch (n) {
            case "TRUE":
                return Boolean.TRUE;
            case "FALSE":
                return Boolean.FALSE;
            case "PI":
                return Math.PI;
            case "TODAY":
                return (double) java.time.temporal.ChronoUnit.DAYS.between(DAY_ZERO, java.time.LocalDate.now());
            case "IFERROR": {
                Object v = args.length > 0 ? single(args[0]) : MISSING;
                Object alt = args.length > 1 ? single(args[1]) : MISSING;
                return v instanceof ErrorValue ? (alt == MISSING ? Double.valueOf(0) : alt) : v;
            }
            case "CHOOSE": {
                Double i = arg(args, 0);
                if (i == null || i < 1 || i.intValue() >= args.length) {
                    return ErrorValue.of(7);
                }
                return single(args[i.intValue()]);
            }
            default:
                break;
        }
        ErrorValue error = errorIn(args);
        if (error != null) {
            return error;
        }
        switch (n) {
            case "INT":
            case "SQRT": {
                Double d = arg(args, 0);
                if (d == null || args.length != 1) {
                    return ErrorValue.of(7);
                }
                if (n.equals("SQRT")) {
                    return d < 0 ? (Object) ErrorValue.of(12) : (Object) Math.sqrt(d);
                }
                return Math.floor(d);
            }
            case "MOD": {
                Double x = arg(args, 0);
                Double y = arg(args, 1);
                if (x == null || y == null) {
                    return ErrorValue.of(7);
                }
                if (y == 0) {
                    return ErrorValue.of(8);
                }
                return x - y * Math.floor(x / y);
            }
            case "POWER": {
                Double x = arg(args, 0);
                Double y = arg(args, 1);
                if (x == null || y == null) {
                    return ErrorValue.of(7);
                }
                double v = Math.pow(x, y);
                return Double.isNaN(v) || Double.isInfinite(v) ? (Object) ErrorValue.of(12) : (Object) v;
            }
            case "PRODUCT": {
                double p = 1;
                int count = 0;
                for (Object v : flat) {
                    if (v instanceof Double) {
                        p *= (Double) v;
                        count++;
                    }
                }
                return count == 0 ? 0.0 : p;
            }
            case "SUMPRODUCT":
                return sumProduct(args);
            case "LEN":
                return args.length == 1 ? (Object) (double) text(single(args[0])).length() : (Object) ErrorValue.of(7);
            case "UPPER":
            case "LOWER":
            case "TRIM": {
                if (args.length != 1) {
                    return ErrorValue.of(7);
                }
                String t = text(single(args[0]));
                return n.equals("UPPER") ? t.toUpperCase() : n.equals("LOWER") ? t.toLowerCase() : t.trim().replaceAll(" +", " ");
            }
            case "LEFT":
            case "RIGHT": {
                String t = args.length > 0 ? text(single(args[0])) : "";
                Double k = args.length > 1 ? arg(args, 1) : Double.valueOf(1);
                if (args.length < 1 || k == null || k < 0) {
                    return ErrorValue.of(7);
                }
                int c = Math.min(t.length(), k.intValue());
                return n.equals("LEFT") ? t.substring(0, c) : t.substring(t.length() - c);
            }
            case "MID": {
                Double start = arg(args, 1);
                Double k = arg(args, 2);
                if (args.length != 3 || start == null || k == null || start < 1 || k < 0) {
                    return ErrorValue.of(7);
                }
                String t = text(single(args[0]));
                int b = Math.min(t.length(), start.intValue() - 1);
                return t.substring(b, Math.min(t.length(), b + k.intValue()));
            }
            case "FIND": {
                if (args.length < 2) {
                    return ErrorValue.of(7);
                }
                Double from = args.length > 2 ? arg(args, 2) : Double.valueOf(1);
                String what = text(single(args[0]));
                String in = text(single(args[1]));
                int i = from == null || from < 1 ? -1 : in.indexOf(what, from.intValue() - 1);
                return i < 0 ? (Object) ErrorValue.of(7) : (Object) (double) (i + 1);
            }
            case "SUBSTITUTE": {
                if (args.length < 3) {
                    return ErrorValue.of(7);
                }
                String t = text(single(args[0]));
                String old = text(single(args[1]));
                return old.isEmpty() ? t : t.replace(old, text(single(args[2])));
            }
            case "REPT": {
                Double k = arg(args, 1);
                if (args.length != 2 || k == null || k < 0) {
                    return ErrorValue.of(7);
                }
                return text(single(args[0])).repeat(k.intValue());
            }
            case "EXACT":
                return args.length == 2 && text(single(args[0])).equals(text(single(args[1])));
            case "VALUE": {
                Double d = args.length == 1 ? toNumber(single(args[0])) : null;
                return d == null ? (Object) ErrorValue.of(7) : (Object) d;
            }
            case "VLOOKUP":
            case "HLOOKUP": {
                if (args.length < 3 || !(args[1] instanceof AreaValues)) {
                    return ErrorValue.of(7);
                }
                Object value = single(args[0]);
                AreaValues table = (AreaValues) args[1];
                Double index = arg(args, 2);
                Object approx = args.length > 3 ? single(args[3]) : MISSING;
                boolean exact = approx != MISSING && Double.valueOf(0).equals(toNumber(approx));
                boolean v = n.equals("VLOOKUP");
                if (index == null || index < 1) {
                    return ErrorValue.of(7);
                }
                if (index.intValue() > (v ? table.cols : table.rows)) {
                    return ErrorValue.of(13); // #REF!
                }
                java.util.List<Object> keys = new java.util.ArrayList<>();
                for (int i = 0; i < (v ? table.rows : table.cols); i++) {
                    keys.add(v ? table.at(i, 0) : table.at(0, i));
                }
                int at = lookup(value, keys, exact);
                if (at < 0) {
                    return ErrorValue.of(9); // #N/A
                }
                return nullToZero(v ? table.at(at, index.intValue() - 1) : table.at(index.intValue() - 1, at));
            }
            case "MATCH": {
                if (args.length < 2 || !(args[1] instanceof java.util.List)) {
                    return ErrorValue.of(9);
                }
                // a match type left out after its comma, as in MATCH(x,r,), is 0: exact
                Double type = args.length > 2 ? (args[2] == MISSING ? Double.valueOf(0) : arg(args, 2)) : Double.valueOf(1);
                int at = lookup(single(args[0]), (java.util.List<?>) args[1], type != null && type == 0);
                return at < 0 ? (Object) ErrorValue.of(9) : (Object) (double) (at + 1);
            }
            case "INDEX": {
                if (args.length < 2 || !(args[0] instanceof AreaValues)) {
                    return ErrorValue.of(7);
                }
                AreaValues table = (AreaValues) args[0];
                Double r = arg(args, 1);
                Double c = args.length > 2 ? arg(args, 2) : null;
                if (r == null) {
                    return ErrorValue.of(7);
                }
                int row = r.intValue();
                int col = c == null ? 1 : c.intValue();
                if (c == null && table.rows == 1) {
                    col = row;
                    row = 1;
                }
                if (row < 1 || col < 1 || row > table.rows || col > table.cols) {
                    return ErrorValue.of(13); // #REF!
                }
                return nullToZero(table.at(row - 1, col - 1));
            }
            case "DATE": {
                Double y = arg(args, 0);
                Double m = arg(args, 1);
                Double d = arg(args, 2);
                if (args.length != 3 || y == null || m == null || d == null) {
                    return ErrorValue.of(7);
                }
                int year = y.intValue() < 1900 ? y.intValue() + 1900 : y.intValue();
                java.time.LocalDate date = java.time.LocalDate.of(year, 1, 1).plusMonths(m.longValue() - 1).plusDays(d.longValue() - 1);
                double serial = java.time.temporal.ChronoUnit.DAYS.between(DAY_ZERO, date);
                return serial < 1 ? (Object) ErrorValue.of(12) : (Object) serial;
            }
            case "YEAR":
            case "MONTH":
            case "DAY": {
                java.time.LocalDate date = args.length == 1 ? dateOf(arg(args, 0)) : null;
                if (date == null) {
                    return ErrorValue.of(12);
                }
                return (double) (n.equals("YEAR") ? date.getYear() : n.equals("MONTH") ? date.getMonthValue() : date.getDayOfMonth());
            }
            default:
                return UNKNOWN; // #NAME? unless the document registers the name
        }
    }

    /**
     * The values of an area, with the cells that hold a SUBTOTAL formula and the hidden rows
     * marked: SUBTOTAL leaves out the first (nested subtotals) and, for functions 101 to 111,
     * the second.
     */
    static final class AreaValues extends java.util.ArrayList<Object> {
        /** The reference token the values were read from. */
        CellValue token;
        final java.util.BitSet subtotals = new java.util.BitSet();
        final java.util.BitSet hidden = new java.util.BitSet();
        /** The shape of the area (for the lookup functions): its values are row by row. */
        int rows = 1;
        int cols = 1;

        Object at(int r, int c) {
            return get(r * cols + c);
        }

        void add(SheetModel sheet, int r, int c, Object value) {
            Object content = sheet == null ? null : sheet.getCellValue(r, c);
            if (content instanceof Formula
                    && String.valueOf(content).toUpperCase(java.util.Locale.ROOT).contains("SUBTOTAL(")) {
                subtotals.set(size());
            }
            if (sheet != null && sheet.isRowHidden(r)) {
                hidden.set(size());
            }
            add(value);
        }
    }

    /**
     * SUBTOTAL(function, ref...): 1 AVERAGE, 2 COUNT, 3 COUNTA, 4 MAX, 5 MIN, 6 PRODUCT, 7 STDEV,
     * 8 STDEVP, 9 SUM, 10 VAR, 11 VARP over the values of the references, leaving out the cells
     * that hold SUBTOTAL themselves; 101 to 111 also leave out hidden rows.
     */
    static Object subtotal(Object[] args) {
        Double f = args.length > 1 ? toNumber(single(args[0])) : null;
        int fn = f == null ? -1 : f.intValue();
        boolean skipHidden = fn > 100;
        fn = skipHidden ? fn - 100 : fn;
        if (fn < 1 || fn > 11) {
            return ErrorValue.of(7);
        }
        java.util.List<Double> numbers = new java.util.ArrayList<>();
        int nonEmpty = 0;
        for (int i = 1; i < args.length; i++) {
            Object a = args[i];
            java.util.List<?> list = a instanceof java.util.List ? (java.util.List<?>) a : java.util.Collections.singletonList(a);
            AreaValues area = a instanceof AreaValues ? (AreaValues) a : null;
            for (int k = 0; k < list.size(); k++) {
                if (area != null && (area.subtotals.get(k) || skipHidden && area.hidden.get(k))) {
                    continue;
                }
                Object v = list.get(k);
                if (v instanceof ErrorValue) {
                    return v;
                }
                if (v == MISSING || v == null || "".equals(v)) {
                    continue;
                }
                nonEmpty++;
                if (v instanceof Double) {
                    numbers.add((Double) v);
                }
            }
        }
        Object result = SheetFunctions.aggregate(SUBTOTAL_INDEX[fn], numbers, nonEmpty);
        if (result != null) {
            return result;
        }
        // no value counts: MAX, MIN, PRODUCT and SUM give 0, the others #DIV/0!
        return fn == 4 || fn == 5 || fn == 6 || fn == 9 ? (Object) 0.0 : (Object) ErrorValue.of(8);
    }

    /**
     * SUMPRODUCT(array1, array2...): the sum of the products of the arrays' entries at the same
     * place. The arrays must have the same rows and columns (#VALUE! otherwise); an entry that is
     * not a number counts as 0, and an error in an array is the result.
     */
    static Object sumProduct(Object[] args) {
        if (args.length == 0) {
            return ErrorValue.of(7);
        }
        java.util.List<?> first = null;
        int rows = 1;
        int cols = 1;
        double[] products = null;
        for (Object a : args) {
            if (a == MISSING) {
                return ErrorValue.of(7);
            }
            java.util.List<?> list = a instanceof java.util.List ? (java.util.List<?>) a : java.util.Collections.singletonList(a);
            int r = a instanceof AreaValues ? ((AreaValues) a).rows : 1;
            int c = a instanceof AreaValues ? ((AreaValues) a).cols : list.size();
            if (first == null) {
                first = list;
                rows = r;
                cols = c;
                products = new double[list.size()];
                java.util.Arrays.fill(products, 1);
            } else if (r != rows || c != cols || list.size() != products.length) {
                return ErrorValue.of(7); // #VALUE!
            }
            for (int i = 0; i < list.size(); i++) {
                Object v = list.get(i);
                if (v instanceof ErrorValue) {
                    return v;
                }
                products[i] *= v instanceof Double ? (Double) v : 0;
            }
        }
        double sum = 0;
        for (double p : products) {
            sum += p;
        }
        return sum;
    }

    /** SheetFunctions.aggregate's index of each SUBTOTAL function number 1 to 11. */
    private static final int[] SUBTOTAL_INDEX = {-1, 2, 6, 1, 3, 4, 5, 7, 8, 0, 9, 10};

    private static Object nullToZero(Object v) {
        return v == null ? Double.valueOf(0) : v;
    }

    /** The value shown by a cell: a formula gives its last result. */
    private static Object cellValue(SheetModel sheet, int r, int c) {
        Object v = sheet == null ? null : sheet.getCellValue(r, c);
        if (v instanceof Formula) {
            v = ((Formula) v).getValue();
        }
        if (v instanceof Number) {
            return ((Number) v).doubleValue();
        }
        if (v instanceof CellValue && !(v instanceof ErrorValue)) {
            return compute(sheet, new CellValue[]{(CellValue) v});
        }
        return v;
    }

    private static void applyOperator(short type, java.util.ArrayDeque<Object> stack) {
        if (type == 213 || type == 216 || type == 217) {
            Object a = single(stack.pop());
            if (a instanceof ErrorValue) {
                stack.push(a);
                return;
            }
            Double n = toNumber(a);
            if (n == null) {
                stack.push(ErrorValue.of(7));
            } else {
                stack.push(type == 213 ? n / 100 : type == 217 ? -n : n);
            }
            return;
        }
        if (type == 214) {
            return; // a range operand stays as it is
        }
        Object b = single(stack.pop());
        Object a = single(stack.pop());
        if (a instanceof ErrorValue) {
            stack.push(a);
            return;
        }
        if (b instanceof ErrorValue) {
            stack.push(b);
            return;
        }
        if (type == 212) {
            stack.push(text(a) + text(b));
            return;
        }
        if (type >= 205 && type <= 210) {
            int cmp;
            if (a instanceof String || b instanceof String) {
                cmp = !(a instanceof String) ? -1 : !(b instanceof String) ? 1 : ((String) a).compareToIgnoreCase((String) b);
            } else {
                cmp = Double.compare(toNumber(a), toNumber(b));
            }
            boolean r = type == 205 ? cmp < 0 : type == 206 ? cmp <= 0 : type == 207 ? cmp == 0
                    : type == 208 ? cmp >= 0 : type == 209 ? cmp > 0 : cmp != 0;
            stack.push(r);
            return;
        }
        Double x = toNumber(a);
        Double y = toNumber(b);
        if (x == null || y == null) {
            stack.push(ErrorValue.of(7)); // #VALUE!
            return;
        }
        double v;
        switch (type) {
            case 200: v = x + y; break;
            case 201: v = x - y; break;
            case 202: v = x * y; break;
            case 203:
                if (y == 0) {
                    stack.push(ErrorValue.of(8)); // #DIV/0!
                    return;
                }
                v = x / y;
                break;
            case 204: v = Math.pow(x, y); break;
            default:
                stack.push(ErrorValue.of(7));
                return;
        }
        stack.push(Double.isNaN(v) || Double.isInfinite(v) ? (Object) ErrorValue.of(12) : (Object) v);
    }

    /**
     * An operator of an array formula: an operand that is a range or an array is taken element by
     * element (one of a single element stands for each), giving an array; #N/A past the end of
     * the shorter one. Scalars go to applyOperator as they are.
     */
    private static void applyElementwise(short type, java.util.ArrayDeque<Object> stack) {
        boolean unary = type == 213 || type == 216 || type == 217;
        if (type == 214) {
            return;
        }
        Object b = stack.pop();
        Object a = unary ? null : stack.pop();
        if (!(a instanceof java.util.List) && !(b instanceof java.util.List)) {
            if (!unary) {
                stack.push(a);
            }
            stack.push(b);
            applyOperator(type, stack);
            return;
        }
        int n = Math.max(elementCount(a), elementCount(b));
        java.util.ArrayList<Object> out = new java.util.ArrayList<>(n);
        java.util.ArrayDeque<Object> one = new java.util.ArrayDeque<>();
        for (int i = 0; i < n; i++) {
            one.clear();
            if (!unary) {
                one.push(element(a, i));
            }
            one.push(element(b, i));
            applyOperator(type, one);
            out.add(one.pop());
        }
        stack.push(out);
    }

    /**
     * A function of an array formula: IF whose condition is a range or an array chooses element
     * by element (its other arguments taken the same way), giving an array; other functions as
     * callFunction computes them (SUM and the like take an array whole).
     */
    private static Object callElementwise(String name, Object[] args) {
        if (!"IF".equalsIgnoreCase(name) || args.length == 0 || !(args[0] instanceof java.util.List)) {
            return callFunction(name, args);
        }
        int n = 0;
        for (Object a : args) {
            n = Math.max(n, elementCount(a));
        }
        java.util.ArrayList<Object> out = new java.util.ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            Object[] one = new Object[args.length];
            for (int j = 0; j < args.length; j++) {
                one[j] = args[j] == MISSING ? MISSING : element(args[j], i);
            }
            out.add(callFunction(name, one));
        }
        return out;
    }

    /** The number of elements of a range or an array (1 for a single value). */
    private static int elementCount(Object v) {
        return v instanceof java.util.List ? ((java.util.List<?>) v).size() : 1;
    }

    /** Element i of a range or an array (its only one for a single element, #N/A past its end), or v. */
    private static Object element(Object v, int i) {
        if (!(v instanceof java.util.List)) {
            return v;
        }
        java.util.List<?> list = (java.util.List<?>) v;
        return list.size() == 1 ? list.get(0) : i < list.size() ? list.get(i) : ErrorValue.of(9);
    }

    /** An area used where one value is wanted gives its first value. */
    private static Object single(Object v) {
        if (v instanceof java.util.List) {
            java.util.List<?> list = (java.util.List<?>) v;
            return list.isEmpty() ? Double.valueOf(0) : nullToZero(list.get(0));
        }
        return v;
    }

    private static Double toNumber(Object v) {
        if (v == null) {
            return 0.0;
        }
        if (v instanceof Number) {
            return ((Number) v).doubleValue();
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? 1.0 : 0.0;
        }
        if (v instanceof String) {
            try {
                return Double.valueOf(((String) v).trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    private static String text(Object v) {
        if (v == null) {
            return "";
        }
        if (v instanceof Double) {
            return emo.sheet.layout.ValueUtils.formatGeneral((Double) v);
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? "TRUE" : "FALSE";
        }
        return String.valueOf(v);
    }

    /** The token form of a computed value. */
    private static CellValue toToken(Object value) {
        if (value instanceof CellValue) {
            return (CellValue) value;
        }
        if (value instanceof Double) {
            return new app.sheet.formula.parse.tokens.DoubleCell((Double) value);
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? CellValue.TRUE : CellValue.FALSE;
        }
        if (value instanceof String) {
            return new app.sheet.formula.parse.tokens.StringCell((short) 109, (String) value);
        }
        return null;
    }

    public void release() {
    }

    public MatrixCell newMatrix(int rowCount, int colCount) {
        return new MatrixCell(rowCount, colCount);
    }

    public void pushNumber(double d) {
        outcome = d;
    }

    public int getRow() {
        return row;
    }

    public int getColumn() {
        return column;
    }

    public SheetModel currentSheet() {
        return sheet;
    }

    /** Computes the formula at the cell for a caller that reads getResult() afterwards. */
    public void prepare(SheetModel sheet, int row, int col, Object objectValue, Formula formula, CellInfo range, boolean flag) {
        this.cellInfo = range;
        evaluate(sheet, row, col, formula, flag);
    }

    public void push(CellValue cellValue) {
        outcome = cellValue;
    }

    public CellFunctions getCellFunctions() {
        return cellFunctions;
    }

    public boolean isBusy() {
        return busy;
    }

    public CellInfo getCellInfo() {
        return cellInfo;
    }

    public void evaluate(SheetModel sheet, int row, int col, Object objectValue, Formula vp, CellInfo ee, boolean flag) {
        prepare(sheet, row, col, objectValue, vp, ee, flag);
    }

    public Object callerContext() {
        return null;
    }

    public BooleanValue newBoolean() {
        return new BooleanValue();
    }

    public NumberCell newNumberCell() {
        return new NumberCell();
    }

    public RangeCell newRangeCell() {
        return new RangeCell();
    }

    public void setNumber(double d) {
        this.number = d;
        outcome = d;
    }

    public void setText(String stringValue) {
        this.text = stringValue;
        outcome = stringValue;
    }

    public void setBoolean(boolean flag) {
        this.booleanValue = flag;
        outcome = flag;
    }

    public void setValue(CellValue value) {
        this.value = value;
        outcome = value;
    }

    public void pushString(String string) {
        outcome = string;
    }

    public void pushBoolean(Object objectValue) {
        outcome = objectValue;
    }
}
