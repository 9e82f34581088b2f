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
    public SheetFunctions sheetFunctions = new SheetFunctions(this);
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
    /** The computed arguments of the call being dispatched (see Args). */
    Object[] args;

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
     * references (an area gives its values to SUM-like use, elsewhere its value single takes), the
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
        int[] outer = cell;
        cell = new int[] {row, col, formula != null && formula.getType() == 2 ? 1 : 0};
        try {
            // a shared formula (type 1) computes its region's formula moved to this cell
            Formula own = formula != null && formula.getType() == 1 ? FormulaRefUtil.expandSharedFormula(formula, sheet, row, col) : formula;
            // an array formula (type 2: entered as one, or written by the conditional sum) takes
            // its ranges element by element where one value is wanted
            Object value = compute(sheet, own == null ? null : own.getTokens(), formula != null && formula.getType() == 2,
                    arrayIndex(sheet, row, col, formula));
            if (formula != null) {
                formula.setValue(value);
            }
            // A formula that is one reference gives the reference itself (the caller resolves it)
            CellValue[] tokens = own == null ? null : own.getTokens();
            if (tokens != null && tokens.length == 1 && tokens[0] instanceof app.sheet.formula.parse.tokens.NameToken) {
                // a formula that is one defined name gives the name's reference
                tokens = namedTokens(sheet, (app.sheet.formula.parse.tokens.NameToken) tokens[0]);
            }
            CellValue ref = referenceOf(tokens);
            if (ref == null) {
                ref = unionOf(tokens);
            }
            result = ref != null ? ref : toToken(value);
            if (engine != null) {
                engine.sheet = sheet;
                engine.resultText = value instanceof ErrorValue ? ErrorValue.getErrorText((short) ((ErrorValue) value).getCode())
                        : value == null ? "" : value instanceof Double ? emo.sheet.layout.ValueUtils.formatGeneral((Double) value)
                        : String.valueOf(value);
            }
        } finally {
            busy = false;
            cell = outer;
        }
    }

    /**
     * The row and column of the formula being computed (ROW(), COLUMN() and CELL read them, single
     * too), and 1 for an array formula.
     */
    private static int[] cell = {0, 0};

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
        // a shared formula (type 1) reads what its region's formula reads, moved to this cell
        Formula queued = queuedPrecedent(sheet, formula, (formula.getType() == 1
                ? FormulaRefUtil.expandSharedFormula(formula, sheet, row, column) : formula).getTokens(), 0);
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

    /**
     * The first formula that the tokens' references reach which is queued (1024): self too, a
     * circle of one (=A1+1 or =SUM(A1:A5) in A3), but not where only its place is asked (ROW(A3)).
     */
    private static Formula queuedPrecedent(SheetModel sheet, Formula self, CellValue[] tokens, int depth) {
        if (tokens == null || depth > 8) {
            return null;
        }
        for (int i = 0; i < tokens.length; i++) {
            CellValue t = tokens[i];
            CellValue next = i + 1 < tokens.length ? tokens[i + 1] : null;
            Formula skip = next instanceof app.sheet.formula.token.CallCell && ((app.sheet.formula.token.CallCell) next).argCount == 1
                    && java.util.Arrays.asList("ROW", "COLUMN", "ROWS", "COLUMNS").contains(next instanceof app.sheet.formula.token.FunctionCell
                    ? ((app.sheet.formula.token.FunctionCell) next).name : app.ss.util.ValueUtil.getFunctionName(next.getType())) ? self : null;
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
                    if (v instanceof emo.ss1.cell.ValueHolder && v != skip && ((Formula) v).hasFlag(1024)) {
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

    /** The references of postfix tokens that are references joined by commas, in one row (a MatrixCell), else null. */
    static CellValue unionOf(CellValue[] tokens) {
        java.util.List<CellValue> refs = new java.util.ArrayList<>();
        for (CellValue t : tokens == null ? new CellValue[0] : tokens) {
            if (t instanceof app.sheet.formula.token.operand.RefOperand || t instanceof app.sheet.formula.parse.tokens.AreaRef) {
                refs.add(t);
            } else if (t.getType() != 255 && t.getType() != 215) {
                return null;
            }
        }
        if (refs.size() < 2) {
            return null;
        }
        app.sheet.formula.values.MatrixCell row = new app.sheet.formula.values.MatrixCell(1, refs.size());
        for (int i = 0; i < refs.size(); i++) {
            row.set(0, i, refs.get(i));
        }
        return row;
    }

    /**
     * The sheet a reference token names: its own (the first of Sheet1:Sheet3) for a
     * sheet-qualified one, null for a sheet the book does not have, else the given sheet.
     */
    static SheetModel sheetOf(SheetModel sheet, CellValue t) {
        java.util.List<SheetModel> on = sheetsOf(sheet, t);
        return on.isEmpty() ? null : on.get(0);
    }

    /** The sheets a reference token names: those from the first to the last of Sheet1:Sheet3, none for a missing sheet. */
    static java.util.List<SheetModel> sheetsOf(SheetModel sheet, CellValue t) {
        int index = t instanceof app.sheet.formula.token.MultipleCell ? ((app.sheet.formula.token.MultipleCell) t).refIndex
                : t instanceof app.sheet.formula.token.MultipleAreaCell ? ((app.sheet.formula.token.MultipleAreaCell) t).refIndex : -1;
        String[] parts = index < 0 || sheet == null || sheet.getWorkbook() == null ? null : sheet.getWorkbook().getRefParts(index);
        if (parts == null || parts.length <= 2 || parts[2] == null) {
            return java.util.Collections.singletonList(sheet);
        }
        app.model.sheet.Workbook book = sheet.getWorkbook();
        SheetModel first = book.findSheet(parts[2]);
        SheetModel last = parts.length > 3 && parts[3] != null ? book.findSheet(parts[3]) : first;
        java.util.List<SheetModel> out = new java.util.ArrayList<>();
        if (first != null && last != null) {
            int a = book.indexOf(first);
            int b = book.indexOf(last);
            for (int i = Math.min(a, b); i <= Math.max(a, b); i++) {
                out.add(book.getSheet(i));
            }
        }
        return out;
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
        return compute(sheet, tokens, array, new int[3]);
    }

    /**
     * The value of postfix tokens as the cell at place (row, column, the range's width) of an
     * array formula's cells shows it: that element of an array result (a single row or column
     * stretched across the range, #N/A past its end; a list of no known shape by its place), the
     * value itself otherwise.
     */
    static Object compute(SheetModel sheet, CellValue[] tokens, boolean array, int[] place) {
        Object top = computeTop(sheet, tokens, array);
        if (top instanceof java.util.List) {
            java.util.List<?> list = (java.util.List<?>) top;
            int index = place[0] * place[2] + place[1];
            top = list.isEmpty() ? null : !array ? single(top) : index == 0 || list.size() == 1 ? nullToZero(list.get(0))
                    : top instanceof AreaValues ? nullToZero(element(top, place[0], place[1]))
                    : index < list.size() ? nullToZero(list.get(index)) : ErrorValue.of(9);
        }
        return top;
    }

    /**
     * The place of cell (row, col) among the cells of its array formula: its row and column in the
     * array's range and the range's width. The range the sheet keeps for it (DoorCache), also
     * once its cells were pasted, each with tokens of its own; else the cells of one array formula
     * (type 2, entered over a range: DoorCache.paintCells) share its tokens, so the block of
     * neighbours holding the same tokens is the array's range. 0s for other formulas.
     */
    static int[] arrayIndex(SheetModel sheet, int row, int col, Formula formula) {
        if (sheet == null || formula == null || formula.getType() != 2 || formula.getTokens() == null
                || sheet.getCellValue(row, col) != formula) {
            return new int[3];
        }
        app.sheet.edit.CellInfo range = app.sheet.edit.DoorCache.findDoorRange(sheet, row, col);
        if (range != null) {
            return new int[] {row - range.getLeft(), col - range.getTop(), range.getBottom() - range.getTop() + 1};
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
        return new int[] {row - top, col - left, right - left + 1};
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
        boolean[] sumProduct = sumProductArguments(tokens);
        for (int at = 0; at < tokens.length; at++) {
            CellValue t = tokens[at];
            short type = t.getType();
            boolean elementwise = array || sumProduct[at];
            if (t instanceof ErrorValue) {
                stack.push(t);
            } else if (t instanceof app.sheet.formula.parse.tokens.NameToken) {
                CellValue[] named = namedTokens(sheet, (app.sheet.formula.parse.tokens.NameToken) t);
                stack.push(named == null ? ErrorValue.of(11) : computeTop(sheet, named, elementwise));
            } else if (t instanceof app.sheet.formula.parse.tokens.StringCell) {
                stack.push(String.valueOf(((app.sheet.formula.parse.tokens.StringCell) t).value));
            } else if (t instanceof app.sheet.formula.parse.tokens.AreaRef) {
                app.sheet.formula.parse.tokens.AreaRef a = (app.sheet.formula.parse.tokens.AreaRef) t;
                AreaValues values = new AreaValues();
                // Sheet1:Sheet3!A1:B2 reads the area on each sheet, one below the other
                java.util.List<SheetModel> sheets = sheetsOf(sheet, t);
                for (SheetModel on : sheets) {
                    // whole rows or columns stop at the used part of the sheet
                    int lastRow = on == null || a.lastRow < 1048575 ? a.lastRow : Math.min(a.lastRow, Math.max(on.getLastRow(), a.firstRow));
                    int lastCol = on == null || a.lastCol < 16383 ? a.lastCol : Math.min(a.lastCol, Math.max(on.getLastColumn(), a.firstCol));
                    values.rows = (values.size() > 0 ? values.rows : 0) + lastRow - a.firstRow + 1;
                    values.cols = lastCol - a.firstCol + 1;
                    for (int r = a.firstRow; r <= lastRow; r++) {
                        for (int c = a.firstCol; c <= lastCol; c++) {
                            values.add(on, r, c, cellValue(on, r, c));
                        }
                    }
                }
                values.token = t;
                stack.push(sheets.isEmpty() ? ErrorValue.of(13) : values);
            } else if (t instanceof MatrixCell) {
                // an array constant computes as the same values in a range do
                MatrixCell m = (MatrixCell) t;
                AreaValues values = new AreaValues();
                values.rows = m.rows;
                values.cols = m.columns;
                for (int r = 0; r < m.rows; r++) {
                    for (int c = 0; c < m.columns; c++) {
                        Object v = m.get(r, c);
                        values.add(v instanceof Number ? (Object) ((Number) v).doubleValue() : v);
                    }
                }
                values.token = t;
                stack.push(values);
            } else if (t instanceof app.sheet.formula.token.operand.RefOperand) {
                app.sheet.formula.token.operand.RefOperand ref = (app.sheet.formula.token.operand.RefOperand) t;
                // a one-cell area: an empty cell stays blank for the functions (ISBLANK, COUNT)
                // and reads as 0 where one value is wanted
                AreaValues cell = new AreaValues();
                java.util.List<SheetModel> sheets = sheetsOf(sheet, t);
                for (SheetModel on : sheets) {
                    cell.add(on, ref.row, ref.column, cellValue(on, ref.row, ref.column));
                }
                cell.rows = Math.max(1, cell.size());
                cell.token = t;
                stack.push(sheets.isEmpty() ? ErrorValue.of(13) : cell);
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
                // a function code goes to the function class of its range (FunctionDispatcher); a
                // name the function table has no code for, to the document's registered functions
                stack.push(code >= 0 ? callElementwise(sheet, (short) code, args, elementwise)
                        : sheet == null ? ErrorValue.of(11) : dispatch(sheet, (short) code, name, args));
            } else if (type == 211 || type == 255) {
                Object b = stack.pop();
                stack.push(type == 211 ? intersection(sheet, stack.pop(), b) : union(stack.pop(), b));
            } else if (type >= 200 && type <= 217 && type != 215) {
                if (elementwise) {
                    applyElementwise(type, stack);
                } else {
                    applyOperator(type, stack);
                }
            }
        }
        return stack.isEmpty() ? null : stack.pop();
    }

    /**
     * Which tokens compute an argument of SUMPRODUCT: it takes its arguments as an array formula
     * does, element by element (SUMPRODUCT((A1:A5>2)*B1:B5)).
     */
    private static boolean[] sumProductArguments(CellValue[] tokens) {
        boolean[] inside = new boolean[tokens.length];
        // the token each value on the stack starts at
        java.util.ArrayDeque<Integer> starts = new java.util.ArrayDeque<>();
        for (int i = 0; i < tokens.length; i++) {
            CellValue t = tokens[i];
            short type = t.getType();
            boolean call = t instanceof app.sheet.formula.token.CallCell;
            int pops = call ? ((app.sheet.formula.token.CallCell) t).argCount
                    : type == 213 || type >= 215 && type <= 217 ? 1 : type >= 200 && type <= 214 || type == 255 ? 2 : 0;
            int start = i;
            for (int k = 0; k < pops && !starts.isEmpty(); k++) {
                start = starts.pop();
            }
            if (call && type == SUMPRODUCT && !(t instanceof app.sheet.formula.token.FunctionCell)) {
                java.util.Arrays.fill(inside, start, i, true);
            }
            starts.push(start);
        }
        return inside;
    }

    /** The code of SUMPRODUCT (ValueUtil's table). */
    private static final short SUMPRODUCT = (short) app.ss.util.ValueUtil.getFunctionCode("SUMPRODUCT");

    /** The cells two references share (A1:B3 B2:C4 is B2:B3), #NULL! for none. */
    private static Object intersection(SheetModel sheet, Object a, Object b) {
        if (!(a instanceof AreaValues) || !(b instanceof AreaValues) || !reference(((AreaValues) a).token)
                || !reference(((AreaValues) b).token)) {
            return a instanceof ErrorValue ? a : b instanceof ErrorValue ? b : ErrorValue.of(7);
        }
        CellValue t = ((AreaValues) a).token;
        int[] x = TextFunctions.box((AreaValues) a);
        int[] y = TextFunctions.box((AreaValues) b);
        int r0 = Math.max(x[0], y[0]);
        int c0 = Math.max(x[1], y[1]);
        int r1 = Math.min(x[2], y[2]);
        int c1 = Math.min(x[3], y[3]);
        if (r0 > r1 || c0 > c1 || sheetOf(sheet, t) != sheetOf(sheet, ((AreaValues) b).token)) {
            return ErrorValue.of(10); // #NULL!
        }
        app.sheet.formula.token.MultipleAreaCell area = new app.sheet.formula.parse.tokens.Area3dToken(r0, c0, r1, c1, false, false, false, false);
        area.refIndex = t instanceof app.sheet.formula.token.MultipleCell ? ((app.sheet.formula.token.MultipleCell) t).refIndex
                : t instanceof app.sheet.formula.token.MultipleAreaCell ? ((app.sheet.formula.token.MultipleAreaCell) t).refIndex : -1;
        return areaValues(sheet, area);
    }

    static boolean reference(CellValue t) {
        return t instanceof app.sheet.formula.parse.tokens.AreaRef || t instanceof app.sheet.formula.token.operand.RefOperand;
    }

    /** The values of two references together, as (A1:A2,C1:C2) gives them: SUM, COUNT and the like take them all. */
    private static Object union(Object a, Object b) {
        if (!(a instanceof AreaValues) || !(b instanceof AreaValues)) {
            return a instanceof ErrorValue ? a : b instanceof ErrorValue ? b : ErrorValue.of(7);
        }
        AreaValues out = new AreaValues();
        out.addAll((AreaValues) a);
        out.addAll((AreaValues) b);
        out.cols = out.size();
        out.areas = ((AreaValues) a).areas + ((AreaValues) b).areas;
        out.parts.addAll(((AreaValues) a).areas > 1 ? ((AreaValues) a).parts : java.util.List.of((AreaValues) a));
        out.parts.addAll(((AreaValues) b).areas > 1 ? ((AreaValues) b).parts : java.util.List.of((AreaValues) b));
        return out;
    }

    /**
     * A call of a function by its code (the function class of its range) or by the name the
     * document registers, made through FunctionDispatcher: the arguments go as tokens (a
     * reference as its token) and as the computed values (Args), and the result is what the
     * function class set on a fresh context.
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
        ctx.args = args;
        ctx.row = cell[0];
        ctx.column = cell[1];
        try {
            if (name != null) {
                FunctionDispatcher.invokeNamed(ctx, name, vec);
            } else {
                FunctionDispatcher.dispatch(sheet == null ? emo.system.AppContext.getInstance(null) : sheet.getApplication(), ctx, code, vec);
            }
        } catch (Fail f) {
            return f.error;
        } catch (RuntimeException e) {
            // Commons Math refuses an argument out of its function's domain: #NUM!
            if (e instanceof org.apache.commons.math3.exception.util.ExceptionContextProvider) {
                return ErrorValue.of(12);
            }
            throw e;
        }
        if (ctx.error != 0) {
            return ErrorValue.of(ctx.error);
        }
        if (ctx.outcome instanceof Number) {
            double d = ((Number) ctx.outcome).doubleValue();
            return Double.isNaN(d) || Double.isInfinite(d) ? (Object) ErrorValue.of(12) : (Object) d;
        }
        if (ctx.outcome instanceof CellValue && !(ctx.outcome instanceof ErrorValue)) {
            // a result token (EVALUATE, 802): its value, a reference its area
            return computeTop(sheet, new CellValue[] {(CellValue) ctx.outcome});
        }
        return ctx.outcome == null ? ErrorValue.of(7) : ctx.outcome;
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

    /** An argument left out, as in IF(A1,,2). */
    static final Object MISSING = new Object();

    /** A function's failure with an error value (#VALUE! 7, #DIV/0! 8, #N/A 9, #NUM! 12, #REF! 13). */
    static final class Fail extends RuntimeException {
        final ErrorValue error;

        Fail(int code) {
            this(ErrorValue.of(code));
        }

        Fail(ErrorValue error) {
            super(null, null, false, false);
            this.error = error;
        }
    }

    /**
     * The computed arguments of a function call, as the function classes read them: an area is
     * an AreaValues (its values row by row), a left-out argument MISSING. Reading a value that
     * is an error, or not of the kind wanted, throws Fail, which becomes the call's result.
     */
    static final class Args {
        final Object[] v;

        Args(Object[] v) {
            this.v = v;
        }

        int size() {
            return v.length;
        }

        boolean has(int i) {
            return i < v.length && v[i] != MISSING;
        }

        /** The (first) value of argument i; an error raises it; a left-out one is null. */
        Object value(int i) {
            if (i >= v.length) {
                throw new Fail(7);
            }
            Object x = v[i] == MISSING ? null : single(v[i]);
            if (x instanceof ErrorValue) {
                throw new Fail((ErrorValue) x);
            }
            return x;
        }

        double num(int i) {
            Double d = toNumber(value(i));
            if (d == null) {
                throw new Fail(7);
            }
            return d;
        }

        double num(int i, double missing) {
            return has(i) ? num(i) : missing;
        }

        int integer(int i, int missing) {
            return has(i) ? (int) Math.floor(num(i)) : missing;
        }

        String str(int i) {
            // an empty cell is an empty text
            return i < v.length && blank(v[i]) ? "" : text(value(i));
        }

        boolean bool(int i, boolean missing) {
            return has(i) ? num(i) != 0 : missing;
        }

        /** Argument i as a list of values (a single value gives a list of one). */
        java.util.List<Object> list(int i) {
            if (i >= v.length) {
                throw new Fail(7);
            }
            Object x = v[i];
            if (x instanceof java.util.List) {
                return (java.util.List<Object>) x;
            }
            java.util.List<Object> one = new java.util.ArrayList<>();
            one.add(value(i));
            return one;
        }

        /** Argument i as an area (a single value is an area of one cell). */
        AreaValues area(int i) {
            if (i < v.length && v[i] instanceof AreaValues) {
                return (AreaValues) v[i];
            }
            AreaValues a = new AreaValues();
            java.util.List<Object> l = list(i);
            a.addAll(l);
            a.cols = l.size();
            return a;
        }

        /** The numbers of argument i: of an area only its numbers, an error in it raised. */
        double[] nums(int i) {
            java.util.List<Double> out = new java.util.ArrayList<>();
            addNumbers(i, out, false);
            return toArray(out);
        }

        /**
         * The numbers of all arguments, as SUM takes them: of an area its numbers; a value given
         * itself counts also as a truth value or a text that is a number (withText: texts and
         * truth values of areas count too, texts as 0, as AVERAGEA takes them).
         */
        double[] all(boolean withText) {
            java.util.List<Double> out = new java.util.ArrayList<>();
            for (int i = 0; i < v.length; i++) {
                if (v[i] != MISSING) {
                    addNumbers(i, out, withText);
                }
            }
            return toArray(out);
        }

        private void addNumbers(int i, java.util.List<Double> out, boolean withText) {
            if (v[i] instanceof java.util.List) {
                for (Object x : (java.util.List<?>) v[i]) {
                    if (x instanceof ErrorValue) {
                        throw new Fail((ErrorValue) x);
                    }
                    if (x instanceof Double) {
                        out.add((Double) x);
                    } else if (withText && x instanceof Boolean) {
                        out.add((Boolean) x ? 1.0 : 0.0);
                    } else if (withText && x instanceof String) {
                        out.add(0.0);
                    }
                }
            } else {
                out.add(num(i));
            }
        }

        static double[] toArray(java.util.List<Double> l) {
            double[] d = new double[l.size()];
            for (int k = 0; k < d.length; k++) {
                d[k] = l.get(k);
            }
            return d;
        }
    }

    /** The result a function class computed: a number, text, truth value, error or array. */
    void setResult(Object r) {
        if (r instanceof ErrorValue) {
            error = (short) ((ErrorValue) r).getCode();
        }
        outcome = r;
    }

    /** The computed arguments of the call being dispatched. */
    Args arguments() {
        return new Args(args);
    }

    /** Compares a lookup value with a cell value: numbers by value, texts ignoring case. */
    static int compareValues(Object a, Object b) {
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

    /**
     * The values of an area, with the cells that hold a SUBTOTAL formula, the rows a filter hides
     * and the rows hidden by hand marked: SUBTOTAL leaves out the first two and, for functions
     * 101 to 111, the third.
     */
    static final class AreaValues extends java.util.ArrayList<Object> {
        /** The reference token the values were read from. */
        CellValue token;
        final java.util.BitSet subtotals = new java.util.BitSet();
        final java.util.BitSet filtered = new java.util.BitSet();
        final java.util.BitSet hidden = new java.util.BitSet();
        /** The shape of the area (for the lookup functions): its values are row by row. */
        int rows = 1;
        int cols = 1;
        /** The number of areas of a union such as (A1:A2,C1:C2), and those areas (INDEX's area number). */
        int areas = 1;
        final java.util.List<AreaValues> parts = new java.util.ArrayList<>();

        Object at(int r, int c) {
            return get(r * cols + c);
        }

        void add(SheetModel sheet, int r, int c, Object value) {
            Object content = sheet == null ? null : sheet.getCellValue(r, c);
            if (content instanceof Formula
                    && String.valueOf(content).toUpperCase(java.util.Locale.ROOT).contains("SUBTOTAL(")) {
                subtotals.set(size());
            }
            if (sheet instanceof emo.sheet.PivotContainer && ((emo.sheet.PivotContainer) sheet).isRowFiltered(r)) {
                filtered.set(size());
            } else if (sheet != null && sheet.isRowHidden(r)) {
                hidden.set(size());
            }
            add(value);
        }
    }


    static Object nullToZero(Object v) {
        return v == null ? Double.valueOf(0) : v;
    }

    /** The value shown by a cell: a formula gives its last result. */
    static Object cellValue(SheetModel sheet, int r, int c) {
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
        Object rb = stack.pop();
        Object ra = stack.pop();
        Object b = operand(rb, ra, type);
        Object a = operand(ra, rb, type);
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
                // numbers equal to the 15 digits a cell shows are equal (0.1+0.2=0.3)
                cmp = (int) Math.signum(app.util.math.DoubleCompare.compare(toNumber(a), toNumber(b)));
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

    /** An operand of a binary operator: an empty cell is "" to & and beside a text in a comparison, 0 otherwise. */
    private static Object operand(Object v, Object other, short type) {
        return blank(v) && (type == 212 || type >= 205 && type <= 210 && single(other) instanceof String) ? "" : single(v);
    }

    /** Whether v is one empty cell. */
    static boolean blank(Object v) {
        return v instanceof java.util.List && ((java.util.List<?>) v).size() == 1 && ((java.util.List<?>) v).get(0) == null;
    }

    /**
     * An operator of an array formula: an operand that is a range or an array is taken element by
     * element (elementwise), giving an array. Scalars go to applyOperator as they are.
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
        stack.push(elementwise(unary ? new Object[] {b} : new Object[] {a, b}, pair -> {
            java.util.ArrayDeque<Object> one = new java.util.ArrayDeque<>();
            for (Object v : pair) {
                // an empty cell reads as operand() has it
                one.push(v == null ? java.util.Collections.singletonList(null) : v);
            }
            applyOperator(type, one);
            return one.pop();
        }));
    }

    /**
     * The operands taken element by element, row by row and column by column (a single row or
     * column stretched across the other's rows or columns), each set of elements given to op: an
     * array of the rows and columns of all, #N/A past the end of a shorter one. A list of no known
     * shape (a function's result) is taken by its place.
     */
    private static java.util.List<Object> elementwise(Object[] operands, java.util.function.Function<Object[], Object> op) {
        boolean shaped = java.util.Arrays.stream(operands).allMatch(CallContext::shaped);
        AreaValues out = new AreaValues();
        for (Object v : operands) {
            out.rows = shaped ? Math.max(out.rows, rows(v)) : 1;
            out.cols = Math.max(out.cols, shaped ? cols(v) : elementCount(v));
        }
        for (int i = 0; i < out.rows * out.cols; i++) {
            Object[] one = new Object[operands.length];
            for (int j = 0; j < one.length; j++) {
                one[j] = shaped ? element(operands[j], i / out.cols, i % out.cols) : element(operands[j], i);
            }
            out.add(op.apply(one));
        }
        return shaped ? out : new java.util.ArrayList<>(out);
    }

    /** Whether v is a single value or a range or array of known rows and columns. */
    private static boolean shaped(Object v) {
        return !(v instanceof java.util.List) || v instanceof AreaValues;
    }

    private static int rows(Object v) {
        return v instanceof AreaValues ? ((AreaValues) v).rows : 1;
    }

    private static int cols(Object v) {
        return v instanceof AreaValues ? ((AreaValues) v).cols : 1;
    }

    /** Element (r, c) of a range or an array (a single row or column stands for each; #N/A past its end), or v. */
    private static Object element(Object v, int r, int c) {
        if (!(v instanceof AreaValues)) {
            return v;
        }
        AreaValues area = (AreaValues) v;
        r = area.rows == 1 ? 0 : r;
        c = area.cols == 1 ? 0 : c;
        return r < area.rows && c < area.cols ? area.at(r, c) : ErrorValue.of(9);
    }

    /**
     * A function call: in an array formula, IF whose condition is a range or an array chooses
     * element by element (its other arguments taken the same way: elementwise), giving an array,
     * as a function of single values (SINGLE_VALUED) given a range or an array computes;
     * otherwise the function class computes it (SUM and the like take an array whole).
     */
    private static Object callElementwise(SheetModel sheet, short code, Object[] args, boolean array) {
        // a function of single values (LEN, ISNUMBER, ...) given a range takes it element by element too
        boolean each = code == IF ? args.length > 0 && args[0] instanceof java.util.List : SINGLE_VALUED.contains(
                app.ss.util.ValueUtil.getFunctionName(code)) && java.util.Arrays.stream(args).anyMatch(a -> elementCount(a) > 1);
        Integer at = EACH_ARG.get(app.ss.util.ValueUtil.getFunctionName(code));
        if (at != null && at < args.length && elementCount(args[at]) > 1
                && (array || !(args[at] instanceof AreaValues && reference(((AreaValues) args[at]).token)))) {
            // COUNTIF's criteria, VLOOKUP's value, ... given an array ({"East","West"}), or a range
            // in an array formula: the function computes for each of its elements
            return elementwise(new Object[] {args[at]}, one -> {
                Object[] all = args.clone();
                all[at] = one[0];
                return dispatch(sheet, code, null, all);
            });
        }
        if (!array || !each) {
            return dispatch(sheet, code, null, args);
        }
        return elementwise(args, one -> dispatch(sheet, code, null, one));
    }

    /** The functions of single values that an array formula gives a range element by element. */
    private static final java.util.Set<String> SINGLE_VALUED = new java.util.HashSet<>(java.util.Arrays.asList("ABS", "INT",
            "ROUND", "ROUNDUP", "ROUNDDOWN", "MOD", "SQRT", "SIGN", "TRUNC", "EXP", "LN", "LOG", "LOG10", "POWER", "NOT",
            "IFERROR", "ISBLANK", "ISERR", "ISERROR", "ISLOGICAL", "ISNA", "ISNONTEXT", "ISNUMBER", "ISTEXT", "N", "DAY",
            "MONTH", "YEAR", "WEEKDAY", "HOUR", "MINUTE", "SECOND", "CHAR", "CLEAN", "CODE", "EXACT", "FIND", "LEFT", "LEN",
            "LOWER", "MID", "PROPER", "REPLACE", "REPT", "RIGHT", "SEARCH", "SUBSTITUTE", "TEXT", "TRIM", "UPPER", "VALUE"));

    /** The functions of a range and one single value, by the place of that value (see callElementwise). */
    private static final java.util.Map<String, Integer> EACH_ARG = java.util.Map.of("COUNTIF", 1, "SUMIF", 1, "VLOOKUP", 0,
            "HLOOKUP", 0, "MATCH", 0);

    /** The code of IF (ValueUtil's table). */
    private static final short IF = (short) app.ss.util.ValueUtil.getFunctionCode("IF");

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

    /**
     * An area used where one value is wanted: a range of one column gives its cell on the row of
     * the formula being computed, one of one row its cell in the formula's column, #VALUE! outside
     * them; other areas and arrays, and any in an array formula, give their first value.
     */
    static Object single(Object v) {
        int[] box = v instanceof AreaValues && reference(((AreaValues) v).token) && cell.length > 2 && cell[2] == 0
                ? TextFunctions.box((AreaValues) v) : null;
        if (box != null && (box[0] == box[2]) != (box[1] == box[3])) {
            int at = box[1] == box[3] ? cell[0] - box[0] : cell[1] - box[1];
            return at < 0 || at > box[2] - box[0] + box[3] - box[1] ? ErrorValue.of(7)
                    : at < ((AreaValues) v).size() ? nullToZero(((AreaValues) v).get(at)) : Double.valueOf(0);
        }
        if (v instanceof java.util.List) {
            java.util.List<?> list = (java.util.List<?>) v;
            return list.isEmpty() ? Double.valueOf(0) : nullToZero(list.get(0));
        }
        return v;
    }

    static Double toNumber(Object v) {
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
            // a text read as typing reads it: a number, percent, currency, date or time
            double d = new app.sheet.formula.CellEvaluator().parseNumber(((String) v).trim(), null, -1, -1);
            return Double.isNaN(d) ? null : d;
        }
        return null;
    }

    static String text(Object v) {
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
