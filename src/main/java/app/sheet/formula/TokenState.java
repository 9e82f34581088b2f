package app.sheet.formula;

import app.model.sheet.Formula;
import app.model.sheet.SheetModel;
import app.model.sheet.Workbook;
import app.sheet.calc.eval.value.NumberCell;
import app.sheet.calc.parse.token.CellOffsetValue;
import app.sheet.formula.parse.tokens.Area3dToken;
import app.sheet.formula.parse.tokens.DoubleCell;
import app.sheet.formula.parse.tokens.FunctionToken;
import app.sheet.formula.parse.tokens.LongCell;
import app.sheet.formula.parse.tokens.NameToken;
import app.sheet.formula.parse.tokens.Ref3dToken;
import app.sheet.formula.parse.tokens.StringCell;
import app.sheet.formula.token.FunctionCell;
import app.sheet.formula.values.MatrixCell;
import app.sheet.pivot.layout.CellStyleFactory;
import app.ss.util.ValueUtil;
import app.ss.util.parse.FormulaException;
import app.ss.util.token.Token;
import app.style.CellStyle;
import emo.doors.value.CellValue;
import xlsx.pivot.PivotContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Compiles the tokens of RefParser into a Formula: its tokens in postfix order, the order in
 * which FormulaWriter and the calculation read them. Operator precedence, lowest first:
 * comparisons, '&', '+' and '-', '*' and '/', '^', '%', the unary signs, the intersection ' ' and the range ':';
 * a comma in brackets joins references (union).
 * compile takes the tokens it uses off the list.
 */
public class TokenState {

    /** Last row and column index a reference may name. */
    public static final int MAX_ROW = 1048575;
    public static final int MAX_COLUMN = 16383;

    private static Map<String, Short> functionCodes;
    private static final Map<Integer, CellValue> OPERATORS = new HashMap<>();

    private boolean evaluateMode;
    private boolean strictMode;
    private CellStyle style;

    private LinkedList input;
    private List<CellValue> out;
    private StringBuilder text;
    private SheetModel sheet;
    private boolean hasFunction;
    /** Whether a space stands between the last token taken and the next one. */
    private boolean spaced;

    public TokenState() {
    }

    /** Evaluate mode compiles a formula that is computed at once rather than stored. */
    public void setEvaluateMode(boolean on) {
        this.evaluateMode = on;
    }

    public boolean isEvaluateMode() {
        return evaluateMode;
    }

    /** In strict mode a name that the workbook does not define is an error. */
    public void setStrictMode(boolean on) {
        this.strictMode = on;
    }

    public boolean isStrictMode() {
        return strictMode;
    }

    /** The style the last compiled formula suggests for its cell, or null for none. */
    public CellStyle getStyle() {
        return style;
    }

    /** Forgets the formula being compiled; the style it suggests stays for FormulaEvaluator to read. */
    public void reset() {
        input = null;
        out = null;
        text = null;
        sheet = null;
        hasFunction = false;
    }

    public Formula buildFormula(LinkedList tokens, SheetModel model, PivotContext callback) throws FormulaException {
        return compile(tokens, model, 0, 0, (short) 0, null, 0);
    }

    /**
     * Compiles tokens into a formula of the given type for the cell row, col of model. The tokens
     * are taken off the list as they are read; on an error the unread tokens stay.
     */
    public Formula compile(LinkedList tokens, SheetModel model, int row, int col, short type, CellStyleFactory factory,
            int level) throws FormulaException {
        this.input = tokens;
        this.out = new ArrayList<>();
        this.text = new StringBuilder("=");
        this.sheet = factory != null && model == null ? factory.getSheet() : model;
        this.style = null;
        this.hasFunction = false;
        skipSpace();
        if (input.isEmpty()) {
            throw RefParser.error();
        }
        comparison();
        // a name's references joined by commas (print titles 'Sheet1'!1:1,'Sheet1'!A:A): their union
        while (strictMode && peekType() == RefParser.SEPARATOR) {
            take();
            comparison();
            out.add(op(255));
        }
        skipSpace();
        if (!input.isEmpty()) {
            throw RefParser.error();
        }
        suggestDateFormat();
        // The holder is the Formula that the calculation (RecalcEngine) chains and computes.
        Formula formula = new emo.ss1.cell.ValueHolder();
        formula.setTokens(out.toArray(new CellValue[0]));
        formula.setType(type);
        formula.setText(text.toString());
        return formula;
    }

    /**
     * The date or time format of a formula whose value is a date or a time: that of DATE, TODAY,
     * NOW, TIME or a cell in a date or time format, also with a number added or taken away
     * (=TODAY()+7, =A1+30, not =A1-TODAY() or a date less a date), as a
     * typed date has its format (the style FormulaEvaluator gives the cell).
     */
    private void suggestDateFormat() {
        java.util.ArrayDeque<String> formats = new java.util.ArrayDeque<>();
        for (CellValue t : out) {
            int type = t.getType();
            int pops = t instanceof app.sheet.formula.token.CallCell ? ((app.sheet.formula.token.CallCell) t).argCount
                    : type == 213 || type >= 215 && type <= 217 ? 1 : type >= 200 && type <= 214 || type == 255 ? 2 : 0;
            String format = null;
            String right = "";
            for (int i = 0; i < pops && !formats.isEmpty(); i++) {
                String f = formats.pop();
                right = i == 0 ? f : right;
                // + keeps the format of either side, - that of its left side (a date less a date is days), brackets theirs
                boolean kept = type == 200 || type == 215 || type == 201 && i == pops - 1 && right.isEmpty();
                format = kept && !f.isEmpty() ? f : type == 200 ? format : null;
            }
            if (type == 3 && t instanceof app.sheet.formula.token.operand.RefOperand && sheet != null) {
                // a cell of this sheet in a date or time format gives its format (=A1+30 of a date)
                CellStyle cs = sheet.getCellStyle(((app.sheet.formula.token.operand.RefOperand) t).row,
                        ((app.sheet.formula.token.operand.RefOperand) t).column);
                int kind = cs == null ? 11 : app.embed.format.FieldTypeUtil.getType(cs.numberFormat);
                format = kind == 4 || kind == 5 ? cs.numberFormat : null;
            }
            if (t instanceof FunctionToken) {
                String name = ValueUtil.getFunctionName(type);
                format = "DATE".equals(name) || "TODAY".equals(name) ? "yyyy-m-d" : "NOW".equals(name) ? "yyyy-m-d h:mm"
                        : "TIME".equals(name) ? "h:mm" : null;
            }
            formats.push(format == null ? "" : format);
        }
        String code = formats.isEmpty() ? "" : formats.pop();
        if (!code.isEmpty() && sheet != null) {
            style = new CellStyle(sheet.getWorkbook());
            style.numberFormat = code;
            style.hasFormat = true;
            style.formatType = app.embed.format.FieldTypeUtil.getType(code);
        }
    }

    private Token peek() {
        skipSpace();
        return input.isEmpty() ? null : (Token) input.getFirst();
    }

    private int peekType() {
        Token t = peek();
        return t == null ? -1 : t.type;
    }

    private Token take() {
        Token t = (Token) input.poll();
        if (t == null) {
            throw RefParser.error();
        }
        text.append(t.text);
        spaced = false;
        return t;
    }

    private void skipSpace() {
        while (!input.isEmpty() && ((Token) input.getFirst()).type == RefParser.SPACE) {
            text.append(((Token) input.poll()).text);
            spaced = true;
        }
    }

    private void expect(int type) {
        if (peekType() != type) {
            throw RefParser.error();
        }
        take();
    }

    private void comparison() {
        concat();
        while (true) {
            int t = peekType();
            if (t < 205 || t > 210) {
                return;
            }
            take();
            concat();
            out.add(op(t));
        }
    }

    private void concat() {
        additive();
        while (peekType() == 212) {
            take();
            additive();
            out.add(op(212));
        }
    }

    private void additive() {
        multiplicative();
        while (peekType() == 200 || peekType() == 201) {
            int t = take().type;
            multiplicative();
            out.add(op(t));
        }
    }

    private void multiplicative() {
        power();
        while (peekType() == 202 || peekType() == 203) {
            int t = take().type;
            power();
            out.add(op(t));
        }
    }

    private void power() {
        percent();
        while (peekType() == 204) {
            take();
            percent();
            out.add(op(204));
        }
    }

    private void percent() {
        unary();
        while (peekType() == RefParser.PERCENT) {
            take();
            out.add(op(213));
        }
    }

    private void unary() {
        int t = peekType();
        if (t == 200 || t == 201) {
            take();
            unary();
            out.add(op(t == 200 ? 216 : 217));
            return;
        }
        intersection();
    }

    /** References with a space between them: the cells they share (A1:B3 B2:C4). */
    private void intersection() {
        range();
        while (isReference(peekType()) && spaced) {
            range();
            out.add(op(211));
        }
    }

    private static boolean isReference(int type) {
        return type == RefParser.CELL || type == RefParser.AREA || type == RefParser.CELL_3D || type == RefParser.AREA_3D
                || type == RefParser.NAME;
    }

    private void range() {
        primary();
        while (peekType() == RefParser.RANGE) {
            take();
            primary();
            out.add(op(214));
        }
    }

    private void primary() {
        Token t = peek();
        if (t == null) {
            throw RefParser.error();
        }
        switch (t.type) {
            case RefParser.NUMBER:
                take();
                out.add(number(t.text));
                return;
            case RefParser.TEXT: {
                take();
                String s = t.text.substring(1, t.text.length() - 1).replace("\"\"", "\"");
                out.add(new StringCell((short) 109, s));
                return;
            }
            case RefParser.TRUE:
                take();
                out.add(bool(true));
                return;
            case RefParser.FALSE:
                take();
                out.add(bool(false));
                return;
            case RefParser.ERROR: {
                take();
                CellValue v = CellValue.parse(t.text.toUpperCase(Locale.ROOT));
                if (v == null) {
                    throw RefParser.error();
                }
                out.add(v);
                return;
            }
            case RefParser.ARRAY:
                take();
                out.add(array(t.text));
                return;
            case RefParser.CELL:
            case RefParser.AREA:
            case RefParser.CELL_3D:
            case RefParser.AREA_3D:
                take();
                out.add(reference(t.type, t.text));
                return;
            case RefParser.NAME:
                take();
                out.add(name(t.text));
                return;
            case RefParser.FUNCTION:
                take();
                function(t.text.trim());
                return;
            case RefParser.OPEN:
                take();
                comparison();
                // (A1:A2,C1:C2): the union of the references
                while (peekType() == RefParser.SEPARATOR) {
                    take();
                    comparison();
                    out.add(op(255));
                }
                expect(RefParser.CLOSE);
                out.add(op(215));
                return;
            default:
                throw RefParser.error();
        }
    }

    private void function(String name) {
        expect(RefParser.OPEN);
        int argc = 0;
        if (peekType() == RefParser.CLOSE) {
            take();
        } else {
            while (true) {
                int t = peekType();
                if (t == RefParser.SEPARATOR || t == RefParser.CLOSE) {
                    out.add(missing());
                } else {
                    comparison();
                }
                argc++;
                t = peekType();
                if (t == RefParser.SEPARATOR) {
                    take();
                    if (peekType() == RefParser.CLOSE) {
                        out.add(missing());
                        argc++;
                        take();
                        break;
                    }
                } else if (t == RefParser.CLOSE) {
                    take();
                    break;
                } else {
                    throw RefParser.error();
                }
            }
        }
        if (argc > 127) {
            throw RefParser.error();
        }
        hasFunction = true;
        Short code = functionCode(name);
        if (code != null) {
            out.add(new FunctionToken(code, (byte) argc));
        } else {
            out.add(new FunctionCell(name.toUpperCase(Locale.ROOT), (byte) argc));
        }
    }

    /** Code of a built-in function, from the names ValueUtil gives codes 300 to 1023. */
    static synchronized Short functionCode(String name) {
        if (functionCodes == null) {
            Map<String, Short> map = new HashMap<>();
            for (int code = 300; code <= 1023; code++) {
                String n = ValueUtil.getFunctionName(code);
                if (n != null && n.length() > 0 && !map.containsKey(n.toUpperCase(Locale.ROOT))) {
                    map.put(n.toUpperCase(Locale.ROOT), (short) code);
                }
            }
            functionCodes = map;
        }
        return functionCodes.get(name.toUpperCase(Locale.ROOT));
    }

    static CellValue number(String s) {
        boolean whole = s.indexOf('.') < 0 && s.indexOf('e') < 0 && s.indexOf('E') < 0;
        if (whole && s.length() < 16) {
            return new LongCell(Long.parseLong(s));
        }
        return new DoubleCell(Double.parseDouble(s));
    }

    private static CellValue bool(boolean b) {
        CellValue v = b ? CellValue.TRUE : CellValue.FALSE;
        return v != null ? v : op(b ? 6 : 5);
    }

    private static CellValue missing() {
        return CellValue.EMPTY != null ? CellValue.EMPTY : op(118);
    }

    /** The shared operator token of a code (as FormulaWriter reads them). */
    static synchronized CellValue op(int code) {
        CellValue v = OPERATORS.get(code);
        if (v == null) {
            v = known(code);
            if (v == null) {
                v = new CellValue((short) code, false);
            }
            OPERATORS.put(code, v);
        }
        return v;
    }

    private static CellValue known(int code) {
        switch (code) {
            case 200:
                return CellValue.CODE_200;
            case 201:
                return CellValue.CODE_201;
            case 202:
                return CellValue.CODE_202;
            case 203:
                return CellValue.CODE_203;
            case 204:
                return CellValue.CODE_204;
            case 211:
                return CellValue.CODE_211;
            case 212:
                return CellValue.CODE_212;
            case 213:
                return CellValue.CODE_213;
            case 214:
                return CellValue.CODE_214;
            case 215:
                return CellValue.CODE_215;
            case 216:
                return CellValue.CODE_216;
            case 217:
                return CellValue.CODE_217;
            case 255:
                return CellValue.CODE_255;
            default:
                return null;
        }
    }

    /** An array constant such as {1,2;3,"a"}: ',' separates columns and ';' rows. */
    private MatrixCell array(String s) {
        String body = s.substring(1, s.length() - 1);
        List<List<Object>> rows = new ArrayList<>();
        for (String r : splitOutsideQuotes(body, ';')) {
            List<Object> cells = new ArrayList<>();
            for (String c : splitOutsideQuotes(r, ',')) {
                cells.add(arrayElement(c.trim()));
            }
            rows.add(cells);
        }
        int cols = rows.get(0).size();
        MatrixCell m = new MatrixCell(rows.size(), cols);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).size() != cols) {
                throw RefParser.error();
            }
            for (int j = 0; j < cols; j++) {
                m.setValue(i, j, rows.get(i).get(j));
            }
        }
        return m;
    }

    private static Object arrayElement(String c) {
        if (c.startsWith("\"") && c.endsWith("\"") && c.length() >= 2) {
            return c.substring(1, c.length() - 1).replace("\"\"", "\"");
        }
        if (c.equalsIgnoreCase("TRUE")) {
            return Boolean.TRUE;
        }
        if (c.equalsIgnoreCase("FALSE")) {
            return Boolean.FALSE;
        }
        try {
            double d = Double.parseDouble(c);
            if (d == (long) d && c.indexOf('.') < 0 && c.indexOf('E') < 0 && c.indexOf('e') < 0) {
                return Long.valueOf((long) d);
            }
            return Double.valueOf(d);
        } catch (NumberFormatException e) {
            throw RefParser.error();
        }
    }

    private static List<String> splitOutsideQuotes(String s, char sep) {
        List<String> parts = new ArrayList<>();
        boolean quoted = false;
        int start = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '"') {
                quoted = !quoted;
            } else if (c == sep && !quoted) {
                parts.add(s.substring(start, i));
                start = i + 1;
            }
        }
        parts.add(s.substring(start));
        return parts;
    }

    private CellValue name(String name) {
        Workbook book = sheet == null ? null : sheet.getWorkbook();
        int index = book == null ? -1 : book.getNameIndex(name);
        if (index < 0 && !strictMode && book instanceof emo.sheet.SheetTable
                && ((emo.sheet.SheetTable) book).calcEngine instanceof emo.sheet.SheetNameTable) {
            // a name not yet defined is listed (the formula keeps its text), and computes to #NAME?
            index = ((emo.sheet.SheetNameTable) ((emo.sheet.SheetTable) book).calcEngine).addName(name);
        }
        if (index < 0 && !strictMode) {
            // outside strict mode a name the workbook does not define gives #NAME?
            return CellValue.errorOf(11);
        }
        if (index < 0) {
            throw RefParser.error();
        }
        return new NameToken((short) index);
    }

    /** A reference token: the parts are a sheet prefix (for types 17 and 18) and one or two corners. */
    private CellValue reference(int type, String s) {
        String sheetPart = null;
        String ref = s;
        int bang = s.lastIndexOf('!');
        if (bang >= 0) {
            sheetPart = s.substring(0, bang);
            ref = s.substring(bang + 1);
        }
        int[] a;
        int[] b;
        int colon = ref.indexOf(':');
        if (colon < 0) {
            a = corner(ref);
            b = a;
        } else {
            a = corner(ref.substring(0, colon));
            b = corner(ref.substring(colon + 1));
            if (a[0] < 0 && a[1] < 0 || b[0] < 0 && b[1] < 0) {
                throw RefParser.error();
            }
            // whole columns (A:B) and whole rows (1:2)
            if (a[0] < 0 && b[0] < 0) {
                a[0] = 0;
                b[0] = MAX_ROW;
            }
            if (a[1] < 0 && b[1] < 0) {
                a[1] = 0;
                b[1] = MAX_COLUMN;
            }
        }
        if (a[0] < 0 || a[1] < 0 || b[0] < 0 || b[1] < 0 || a[0] > MAX_ROW || b[0] > MAX_ROW
                || a[1] > MAX_COLUMN || b[1] > MAX_COLUMN) {
            throw RefParser.error();
        }
        boolean area = colon >= 0;
        if (sheetPart == null) {
            if (!area) {
                return new NumberCell(a[0], a[1], a[2] == 0, a[3] == 0);
            }
            return new CellOffsetValue(a[0], a[1], b[0], b[1], a[2] == 0, a[3] == 0, b[2] == 0, b[3] == 0);
        }
        int refIndex = refIndex(sheetPart);
        if (!area) {
            Ref3dToken t = new Ref3dToken(a[0], a[1], a[2] == 0, a[3] == 0);
            t.setRefIndex(refIndex);
            return t;
        }
        Area3dToken t = new Area3dToken(a[0], a[1], b[0], b[1], a[2] == 0, a[3] == 0, b[2] == 0, b[3] == 0);
        t.setRefIndex(refIndex);
        return t;
    }

    /** Index of the book and sheets of a prefix such as Sheet2, 'My sheet', Sheet1:Sheet3 or [Book]Sheet. */
    private int refIndex(String prefix) {
        Workbook book = sheet == null ? null : sheet.getWorkbook();
        if (book == null) {
            throw RefParser.error();
        }
        String p = prefix;
        if (p.startsWith("'") && p.endsWith("'") && p.length() >= 2) {
            p = p.substring(1, p.length() - 1).replace("''", "'");
        }
        String bookName = book.getBookName();
        String bookPath = book.getBookPath();
        if (p.startsWith("[")) {
            int close = p.indexOf(']');
            bookName = p.substring(1, close);
            bookPath = null;
            p = p.substring(close + 1);
        }
        String first = p;
        String last = p;
        int colon = p.indexOf(':');
        if (colon >= 0) {
            first = p.substring(0, colon);
            last = p.substring(colon + 1);
        }
        if (bookPath != null && (book.getSheetIndex(first) < 0 || book.getSheetIndex(last) < 0)) {
            throw RefParser.error();
        }
        return book.addRefIndex(bookName, bookPath, first, last);
    }

    /**
     * One corner such as $B$3: {row, column, row absolute 1/0, column absolute 1/0}; the row or the
     * column is -1 when the corner has none (A or 3).
     */
    static int[] corner(String s) {
        int[] r = {-1, -1, 0, 0};
        int i = 0;
        if (i < s.length() && s.charAt(i) == '$') {
            i++;
            if (i < s.length() && Character.isLetter(s.charAt(i))) {
                r[3] = 1;
            } else {
                r[2] = 1;
            }
        }
        int col = 0;
        int start = i;
        while (i < s.length() && Character.isLetter(s.charAt(i))) {
            col = col * 26 + (Character.toUpperCase(s.charAt(i)) - 'A' + 1);
            i++;
        }
        if (i > start) {
            r[1] = col - 1;
        }
        if (i < s.length() && s.charAt(i) == '$') {
            r[2] = 1;
            i++;
        }
        int rowStart = i;
        int row = 0;
        while (i < s.length() && Character.isDigit(s.charAt(i))) {
            row = row * 10 + (s.charAt(i) - '0');
            if (row > MAX_ROW + 1) {
                return new int[] {-1, -1, 0, 0};
            }
            i++;
        }
        if (i > rowStart) {
            r[0] = row - 1;
        }
        if (i != s.length()) {
            return new int[] {-1, -1, 0, 0};
        }
        return r;
    }
}
