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
    public SheetFunctions sheetFunctions;
    public CellFunctions cellFunctions;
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
        busy = true;
        try {
            Object value = compute(sheet, formula == null ? null : formula.getTokens());
            if (formula != null) {
                formula.setValue(value);
            }
            // A formula that is one reference gives the reference itself (the caller resolves it)
            CellValue ref = formula == null ? null : referenceOf(formula.getTokens());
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

    public void recalculate(SheetModel sheet, int row, int col, Formula formula) {
        evaluate(sheet, row, col, formula, true);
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
        if (tokens == null || tokens.length == 0) {
            return null;
        }
        java.util.ArrayDeque<Object> stack = new java.util.ArrayDeque<>();
        for (CellValue t : tokens) {
            short type = t.getType();
            if (t instanceof ErrorValue) {
                stack.push(t);
            } else if (t instanceof app.sheet.formula.parse.tokens.StringCell) {
                stack.push(String.valueOf(((app.sheet.formula.parse.tokens.StringCell) t).value));
            } else if (t instanceof app.sheet.formula.parse.tokens.AreaRef) {
                app.sheet.formula.parse.tokens.AreaRef a = (app.sheet.formula.parse.tokens.AreaRef) t;
                java.util.ArrayList<Object> values = new java.util.ArrayList<>();
                SheetModel on = sheetOf(sheet, t);
                // whole rows or columns stop at the used part of the sheet
                int lastRow = on == null ? a.lastRow : Math.min(a.lastRow, Math.max(on.getLastRow(), a.firstRow));
                int lastCol = on == null ? a.lastCol : Math.min(a.lastCol, Math.max(on.getLastColumn(), a.firstCol));
                for (int r = a.firstRow; r <= lastRow; r++) {
                    for (int c = a.firstCol; c <= lastCol; c++) {
                        values.add(cellValue(on, r, c));
                    }
                }
                stack.push(values);
            } else if (t instanceof app.sheet.formula.token.operand.RefOperand) {
                app.sheet.formula.token.operand.RefOperand ref = (app.sheet.formula.token.operand.RefOperand) t;
                stack.push(nullToZero(cellValue(sheetOf(sheet, t), ref.row, ref.column)));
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
                stack.push(callFunction(name, args));
            } else if (type >= 200 && type <= 217 && type != 215) {
                applyOperator(type, stack);
            }
        }
        Object top = stack.isEmpty() ? null : stack.pop();
        if (top instanceof java.util.List) {
            java.util.List<?> list = (java.util.List<?>) top;
            top = list.isEmpty() ? null : nullToZero(list.get(0));
        }
        return top;
    }

    /** An argument left out, as in IF(A1,,2). */
    private static final Object MISSING = new Object();

    /**
     * The built-in functions computed here: SUM, COUNT, COUNTA, AVERAGE, MAX, MIN (over numbers,
     * areas and values), IF, AND, OR, NOT, ABS, ROUND and CONCATENATE. Others give #NAME?.
     */
    static Object callFunction(String name, Object[] args) {
        if (name == null) {
            return ErrorValue.of(10);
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
                    return ErrorValue.of(9);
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
                return d == null ? (Object) ErrorValue.of(9) : (Object) (d == 0);
            }
            case "ABS": {
                Double d = args.length == 1 ? toNumber(single(args[0])) : null;
                return d == null ? (Object) ErrorValue.of(9) : (Object) Math.abs(d);
            }
            case "ROUND": {
                Double d = args.length == 2 ? toNumber(single(args[0])) : null;
                Double digits = args.length == 2 ? toNumber(single(args[1])) : null;
                if (d == null || digits == null) {
                    return ErrorValue.of(9);
                }
                return new java.math.BigDecimal(Double.toString(d))
                        .setScale(digits.intValue(), java.math.RoundingMode.HALF_UP).doubleValue();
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
            default:
                return ErrorValue.of(10); // #NAME?
        }
    }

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
                stack.push(ErrorValue.of(9));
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
            stack.push(ErrorValue.of(9)); // #VALUE!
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
                stack.push(ErrorValue.of(9));
                return;
        }
        stack.push(Double.isNaN(v) || Double.isInfinite(v) ? (Object) ErrorValue.of(12) : (Object) v);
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
        return null;
    }

    public void pushNumber(double d) {
    }

    public int getRow() {
        return row;
    }

    public int getColumn() {
        return column;
    }

    public SheetModel currentSheet() {
        return null;
    }

    /** Computes the formula at the cell for a caller that reads getResult() afterwards. */
    public void prepare(SheetModel sheet, int row, int col, Object objectValue, Formula formula, CellInfo range, boolean flag) {
        this.cellInfo = range;
        evaluate(sheet, row, col, formula, flag);
    }

    public void push(CellValue cellValue) {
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
        return null;
    }

    public NumberCell newNumberCell() {
        return null;
    }

    public RangeCell newRangeCell() {
        return null;
    }

    public void setNumber(double d) {
        this.number = d;
    }

    public void setText(String stringValue) {
        this.text = stringValue;
    }

    public void setBoolean(boolean flag) {
        this.booleanValue = flag;
    }

    public void setValue(CellValue value) {
        this.value = value;
    }

    public void pushString(String string) {
    }

    public void pushBoolean(Object objectValue) {
    }
}
