/*
 * Scans the characters of a formula from left to right, one token per call of next, and adds each
 * token to the shared list with the exact substring it covered. parse drives the loop and counts
 * brackets. The fields text, pos, sheet, row and col hold the state of one parse, so an instance
 * serves one parse at a time, and the list is cleared when each parse starts. Failures are
 * ParseFailure exceptions carrying the syntax message key; in highlight mode parse swallows them,
 * so the tokens read so far remain.
 */
package app.sheet.formula;

import app.model.sheet.SheetModel;
import app.ss.util.parse.FormulaException;
import app.ss.util.token.Token;
import app.util.locale.ListSeparator;

import java.util.LinkedList;

/**
 * Splits the text of a formula into tokens (the first step of parsing a formula typed into a
 * cell). Each token keeps its text, so the texts of all tokens put together give the formula
 * without its leading '=' or '@'. TokenState compiles the tokens into a Formula.
 *
 * Token types: 1 number, 5 FALSE, 6 TRUE, 3 cell, 4 range, 17 cell on a named sheet, 18 range on
 * a named sheet, 16 array constant, 19 error literal, 107 name, 109 text, 110 function name,
 * 200 to 214 operators (as FormulaWriter writes them), 213 percent, 250 opening and 215 closing
 * bracket, 258 list separator and 220 white space.
 */
public class RefParser {

    public static final int NUMBER = 1;
    public static final int FALSE = 5;
    public static final int TRUE = 6;
    public static final int CELL = 3;
    public static final int AREA = 4;
    public static final int CELL_3D = 17;
    public static final int AREA_3D = 18;
    public static final int ARRAY = 16;
    public static final int ERROR = 19;
    public static final int NAME = 107;
    public static final int TEXT = 109;
    public static final int FUNCTION = 110;
    public static final int PERCENT = 213;
    public static final int RANGE = 214;
    public static final int OPEN = 250;
    public static final int CLOSE = 215;
    public static final int SEPARATOR = 258;
    public static final int SPACE = 220;

    /**
     * Each entry is matched whole and case-insensitively against the text at pos, and the first
     * match wins.
     */
    private static final String[] ERRORS = {"#NULL!", "#DIV/0!", "#VALUE!", "#NAME?", "#REF!", "#NUM!", "#N/A"};

    /**
     * Raw list of Token objects, cleared at the start of each parse.
     */
    private final LinkedList tokens = new LinkedList();
    private int parseMode;
    private boolean highlightMode;
    private String text;
    /**
     * Index of the next unread character; each branch of next moves it past its token before
     * calling add, because add cuts the token text from start to pos.
     */
    private int pos;
    private SheetModel sheet;
    private int row;
    private int col;

    /** A parse failure with the message key that FormulaEvaluator shows. */
    static final class ParseFailure extends FormulaException {
        private static final long serialVersionUID = 1L;
        private final String code;

        ParseFailure(String code) {
            this.code = code;
        }

        @Override
        public String getErrorCode() {
            return code;
        }

        @Override
        public String getMessage() {
            return code;
        }
    }

    /** Message key of a formula that cannot be parsed. */
    static final String SYNTAX_ERROR = "w50015";

    /**
     * Every syntax failure here and in TokenState is built by this method, so each one carries the
     * same key.
     */
    static FormulaException error() {
        return new ParseFailure(SYNTAX_ERROR);
    }

    public RefParser() {
    }

    /** Mode 5 parses as if the formula sat at row 0, column 0; mode 0 is the normal mode. */
    public void setParseMode(int mode) {
        this.parseMode = mode;
    }

    public int getParseMode() {
        return parseMode;
    }

    /** In highlight mode a half-typed formula gives the tokens found so far instead of an error. */
    public void setHighlightMode(boolean on) {
        this.highlightMode = on;
    }

    /** The tokens of the last parse; TokenState.compile takes them off this list. */
    public LinkedList getTokens() {
        return tokens;
    }

    public SheetModel getSheet() {
        return sheet;
    }

    public int getRow() {
        return row;
    }

    public int getColumn() {
        return col;
    }

    /** Splits text into tokens. The leading '=' or '@' is skipped. */
    public void parse(String text, SheetModel model, int row, int col) throws FormulaException {
        // The list is cleared before the null check, so a null text leaves an empty list.
        tokens.clear();
        this.sheet = model;
        this.row = parseMode == 5 ? 0 : row;
        this.col = parseMode == 5 ? 0 : col;
        if (text == null) {
            throw error();
        }
        this.text = text;
        this.pos = 0;
        // For "=A1" scanning starts at index 1, so the single token's text is "A1".
        if (text.length() > 0 && (text.charAt(0) == '=' || text.charAt(0) == '@')) {
            pos = 1;
        }
        try {
            int depth = 0;
            while (pos < text.length()) {
                int type = next(depth);
                if (type == OPEN) {
                    depth++;
                } else if (type == CLOSE) {
                    depth--;
                    // A ')' with no open bracket before it fails at once; "=1)" takes depth to -1.
                    if (depth < 0) {
                        throw error();
                    }
                }
            }
            // An unclosed bracket, as in "=SUM(1", fails only after the whole text is read.
            if (depth != 0) {
                throw error();
            }
        } catch (FormulaException e) {
            // In highlight mode the exception ends the scan, and the list keeps every token added
            // before the failing one.
            if (!highlightMode) {
                throw e;
            }
        }
    }

    private void add(int type, int start) {
        Token t = new Token();
        t.type = type;
        // The token text is the exact slice from start to pos, which is what lets the texts of the
        // tokens join back into the formula.
        t.text = text.substring(start, pos);
        tokens.add(t);
    }

    private char separator() {
        char c = ListSeparator.current();
        // When ListSeparator gives 0, a comma is used.
        return c == 0 ? ',' : c;
    }

    /** True when the next token must be an operand: at the start, after an operator, '(' or a separator. */
    private boolean operandExpected() {
        for (int i = tokens.size() - 1; i >= 0; i--) {
            int t = ((Token) tokens.get(i)).type;
            if (t == SPACE) {
                continue;
            }
            // Spaces are skipped, so "1 -" still expects an operand. '%' ends an operand, which is
            // why "5%" followed by '*' reads as multiplication. An empty list also expects an
            // operand.
            return t == OPEN || t == SEPARATOR || t >= 200 && t <= RANGE && t != PERCENT;
        }
        return true;
    }

    /** Reads one token at pos and returns its type. */
    private int next(int depth) {
        // start is kept so that add can slice the token and a failed attempt can rewind.
        int start = pos;
        char c = text.charAt(pos);
        if (Character.isWhitespace(c)) {
            while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
                pos++;
            }
            add(SPACE, start);
            return SPACE;
        }
        // A doubled quote inside a string is an escaped quote, so "a""b" stays one token; a string
        // with no closing quote fails.
        if (c == '"') {
            pos++;
            while (true) {
                if (pos >= text.length()) {
                    throw error();
                }
                if (text.charAt(pos) == '"') {
                    if (pos + 1 < text.length() && text.charAt(pos + 1) == '"') {
                        pos += 2;
                        continue;
                    }
                    pos++;
                    break;
                }
                pos++;
            }
            add(TEXT, start);
            return TEXT;
        }
        // The array constant is taken up to the first '}', and its contents are not checked here;
        // TokenState splits it into rows and columns.
        if (c == '{') {
            int end = text.indexOf('}', pos);
            if (end < 0) {
                throw error();
            }
            pos = end + 1;
            add(ARRAY, start);
            return ARRAY;
        }
        // A '*' counts as an error spelling only where an operand is expected; otherwise it falls
        // through to the multiply operator.
        if (c == '*' && operandExpected()) {
            // the program's own spelling of an error: "*NAME?" for "#NAME?" (a removed name's definition)
            for (String e : ERRORS) {
                // The text after '*' is compared with the error minus its '#': "*NAME?" matches
                // "#NAME?" from index 1, and both have the same length.
                if (text.regionMatches(true, pos + 1, e, 1, e.length() - 1)) {
                    pos += e.length();
                    // The token text is then replaced by the '#' spelling, so at this token the
                    // joined texts differ from the typed formula.
                    add(ERROR, start);
                    ((Token) tokens.getLast()).text = e;
                    return ERROR;
                }
            }
        }
        if (c == '#') {
            for (String e : ERRORS) {
                if (text.regionMatches(true, pos, e, 0, e.length())) {
                    pos += e.length();
                    add(ERROR, start);
                    return ERROR;
                }
            }
            // A '#' that starts none of the known errors is a syntax failure.
            throw error();
        }
        if (c == '(') {
            pos++;
            add(OPEN, start);
            return OPEN;
        }
        if (c == ')') {
            pos++;
            add(CLOSE, start);
            return CLOSE;
        }
        // A locale whose separator is '.' never gets separator tokens, so decimal points keep
        // their meaning.
        if (c == separator() && c != '.') {
            pos++;
            add(SEPARATOR, start);
            return SEPARATOR;
        }
        // operator returns 0 and leaves pos unchanged when no operator starts here.
        int op = operator();
        if (op != 0) {
            add(op, start);
            return op;
        }
        // A digit, or a '.' followed by a digit as in ".5", is first tried as a whole-row range
        // such as 1:3, and otherwise read as a number.
        if (Character.isDigit(c) || c == '.' && pos + 1 < text.length() && Character.isDigit(text.charAt(pos + 1))) {
            int ref = rowRange();
            if (ref != 0) {
                return ref;
            }
            pos = start;
            readNumber();
            add(NUMBER, start);
            return NUMBER;
        }
        // rowRange has already added the token for "$2:$2"; when it finds no row range, "$A$1"
        // continues to word.
        if (c == '$' && rowRange() != 0) {
            return AREA;
        }
        // A quote or '[' opens a sheet prefix; a letter, '_', '\\' or '$' starts a reference or a
        // name.
        if (c == '\'' || c == '[' || isNameStart(c) || c == '$') {
            return word(start);
        }
        // Any other character fails, such as ';' when the separator is a comma.
        throw error();
    }

    private int operator() {
        char c = text.charAt(pos);
        // At the end of the text d is 0, which matches no second character.
        char d = pos + 1 < text.length() ? text.charAt(pos + 1) : 0;
        switch (c) {
            case '+':
                pos++;
                return 200;
            case '-':
                pos++;
                return 201;
            case '*':
                pos++;
                return 202;
            case '/':
                pos++;
                return 203;
            case '^':
                pos++;
                return 204;
            case '&':
                pos++;
                return 212;
            case '%':
                pos++;
                return PERCENT;
            case ':':
                pos++;
                return RANGE;
            // Only an '=' after the first character reaches this point; parse has already skipped
            // the leading one.
            case '=':
                pos++;
                return 207;
            // Two-character operators are checked first: "<=" gives 206, "<>" gives 210, and a
            // lone '<' gives 205.
            case '<':
                if (d == '=') {
                    pos += 2;
                    return 206;
                }
                if (d == '>') {
                    pos += 2;
                    return 210;
                }
                pos++;
                return 205;
            case '>':
                if (d == '=') {
                    pos += 2;
                    return 208;
                }
                pos++;
                return 209;
            default:
                return 0;
        }
    }

    /**
     * Reads digits, an optional fraction and an optional exponent, as in "2.5E+3".
     */
    private void readNumber() {
        while (pos < text.length() && Character.isDigit(text.charAt(pos))) {
            pos++;
        }
        if (pos < text.length() && text.charAt(pos) == '.') {
            pos++;
            while (pos < text.length() && Character.isDigit(text.charAt(pos))) {
                pos++;
            }
        }
        // The exponent is taken only when digits follow it, so "1e" reads just "1" and the 'e'
        // starts the next token.
        if (pos < text.length() && (text.charAt(pos) == 'e' || text.charAt(pos) == 'E')) {
            int save = pos;
            pos++;
            if (pos < text.length() && (text.charAt(pos) == '+' || text.charAt(pos) == '-')) {
                pos++;
            }
            if (pos < text.length() && Character.isDigit(text.charAt(pos))) {
                while (pos < text.length() && Character.isDigit(text.charAt(pos))) {
                    pos++;
                }
            } else {
                pos = save;
            }
        }
    }

    /** A whole-row range such as 1:3 or $2:$2; 0 when the text there is not one. */
    private int rowRange() {
        int start = pos;
        int end = matchRowPart(pos);
        // For "12:15" the first part ends at the ':'; without a ':' it is not a row range.
        if (end < 0 || end >= text.length() || text.charAt(end) != ':') {
            return 0;
        }
        int end2 = matchRowPart(end + 1);
        // A second part followed by a name character is rejected. "1:A1" is also rejected because
        // its second part has no digit, so it reads as the number 1, the range operator, then A1.
        if (end2 < 0 || end2 < text.length() && isNamePart(text.charAt(end2))) {
            return 0;
        }
        pos = end2;
        add(AREA, start);
        return AREA;
    }

    private int matchRowPart(int p) {
        if (p < text.length() && text.charAt(p) == '$') {
            p++;
        }
        int s = p;
        while (p < text.length() && Character.isDigit(text.charAt(p))) {
            p++;
        }
        // Returns the index just past the digits, or -1 when there are none, so a lone '$' never
        // counts.
        return p > s ? p : -1;
    }

    static boolean isNameStart(char c) {
        return Character.isLetter(c) || c == '_' || c == '\\';
    }

    static boolean isNamePart(char c) {
        // After the first character a name may also hold digits, '.', and '?'.
        return Character.isLetterOrDigit(c) || c == '_' || c == '.' || c == '\\' || c == '?';
    }

    /** A sheet prefix, a reference, a name, TRUE/FALSE or a function name. */
    private int word(int start) {
        boolean sheet = false;
        int save = pos;
        // a sheet prefix: 'Sheet name'! , [Book]Sheet! or Sheet1!, Sheet1:Sheet3!
        if (text.charAt(pos) == '\'') {
            pos++;
            while (true) {
                if (pos >= text.length()) {
                    // A quoted sheet name must be closed, and the quote must be followed by '!'.
                    throw error();
                }
                if (text.charAt(pos) == '\'') {
                    if (pos + 1 < text.length() && text.charAt(pos + 1) == '\'') {
                        pos += 2;
                        continue;
                    }
                    pos++;
                    break;
                }
                pos++;
            }
            if (pos >= text.length() || text.charAt(pos) != '!') {
                throw error();
            }
            pos++;
            sheet = true;
        } else {
            // An unquoted prefix is an optional [Book] followed by name characters, with ':'
            // allowed after the first one: "Sheet1:Sheet3!A1" stops q at the '!'.
            int p = pos;
            if (text.charAt(p) == '[') {
                int close = text.indexOf(']', p);
                if (close < 0) {
                    throw error();
                }
                p = close + 1;
            }
            int q = p;
            while (q < text.length() && (isNamePart(text.charAt(q)) || text.charAt(q) == ':' && q > p)) {
                q++;
            }
            if (q < text.length() && text.charAt(q) == '!' && q > p) {
                pos = q + 1;
                sheet = true;
            } else if (p != pos) {
                throw error();
            }
        }
        int refStart = pos;
        // A cell or area is tried first. "A1:B2" becomes one token; when the part after ':' is no
        // cell, only A1 is taken and the ':' is read later as the range operator.
        int cellEnd = matchCell(pos);
        if (cellEnd > 0) {
            if (cellEnd < text.length() && text.charAt(cellEnd) == ':') {
                int cellEnd2 = matchCell(cellEnd + 1);
                if (cellEnd2 > 0) {
                    pos = cellEnd2;
                    add(sheet ? AREA_3D : AREA, start);
                    return sheet ? AREA_3D : AREA;
                }
            }
            pos = cellEnd;
            add(sheet ? CELL_3D : CELL, start);
            return sheet ? CELL_3D : CELL;
        }
        int colEnd = matchColumnPart(pos);
        // Whole columns such as "A:C" need a ':' and a second column part.
        if (colEnd > 0 && colEnd < text.length() && text.charAt(colEnd) == ':') {
            int colEnd2 = matchColumnPart(colEnd + 1);
            if (colEnd2 > 0) {
                pos = colEnd2;
                add(sheet ? AREA_3D : AREA, start);
                return sheet ? AREA_3D : AREA;
            }
        }
        if (sheet) {
            // Sheet1!1:2, a row range on a named sheet
            int rowEnd = matchRowPart(pos);
            if (rowEnd > 0 && rowEnd < text.length() && text.charAt(rowEnd) == ':' && matchRowPart(rowEnd + 1) > 0) {
                pos = matchRowPart(rowEnd + 1);
                add(AREA_3D, start);
                return AREA_3D;
            }
            // a name on a named sheet
            pos = refStart;
        } else {
            // Without a prefix this rewinds to the start of the word, which equals refStart.
            pos = save;
        }
        // A name must start with a name character, so "Sheet1!1" and a lone "$A" fail here.
        if (pos >= text.length() || !isNameStart(text.charAt(pos))) {
            throw error();
        }
        while (pos < text.length() && isNamePart(text.charAt(pos))) {
            pos++;
        }
        String word = text.substring(refStart, pos);
        // Spaces are skipped only to look for '(': in "SUM (1)" the token is "SUM" and the spaces
        // become their own token.
        int p = pos;
        while (p < text.length() && Character.isWhitespace(text.charAt(p))) {
            p++;
        }
        // A word with a sheet prefix is never a function; "Sheet1!F(" gives a name token.
        if (!sheet && p < text.length() && text.charAt(p) == '(') {
            add(FUNCTION, start);
            return FUNCTION;
        }
        // TRUE and FALSE are matched in any case, but with a sheet prefix they are names.
        if (!sheet && word.equalsIgnoreCase("TRUE")) {
            add(TRUE, start);
            return TRUE;
        }
        if (!sheet && word.equalsIgnoreCase("FALSE")) {
            add(FALSE, start);
            return FALSE;
        }
        add(NAME, start);
        return NAME;
    }

    /** End of a cell reference such as A1 or $B$12 starting at p, or -1. */
    private int matchCell(int p) {
        // Needs a column part, then a row part.
        int q = matchColumnPart(p);
        if (q < 0) {
            return -1;
        }
        int r = matchRowPart(q);
        // A following name character or '(' means this is no cell: in "LOG10(" the part "LOG" and
        // the row "10" match, but the '(' rejects it, so it becomes a function.
        if (r < 0 || r < text.length() && (isNamePart(text.charAt(r)) || text.charAt(r) == '(')) {
            return -1;
        }
        return r;
    }

    private int matchColumnPart(int p) {
        if (p < text.length() && text.charAt(p) == '$') {
            p++;
        }
        int s = p;
        // At most three letters are read; a fourth letter makes the whole thing no column, so
        // "ABCD1" is read as a name.
        while (p < text.length() && p - s < 3 && isAsciiLetter(text.charAt(p))) {
            p++;
        }
        if (p == s || p < text.length() && isAsciiLetter(text.charAt(p))) {
            return -1;
        }
        return p;
    }

    /**
     * Only ASCII letters count here, unlike isNameStart, which accepts any letter.
     */
    private static boolean isAsciiLetter(char c) {
        return c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z';
    }
}
