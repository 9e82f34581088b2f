package emo.doors.value;

/**
 * A token of a compiled formula, and a value the calculation hands around. Its type code says
 * what it is: 5 and 6 are FALSE and TRUE, 7 to 13 the error values, 118 the empty value, 200 to
 * 217 the operators and 255 a missing argument; subclasses hold numbers, texts, references, names
 * and function calls. Operator tokens have operands ({@link #hasOperands}); a token without them
 * is a leaf. Tokens that many formulas share are {@link #interned} and must be cloned before they
 * are changed.
 */
public class CellValue extends b.a2.formula.eval.token.FormulaToken implements Cloneable {
    /**
     * Error texts of the codes 7 to 13, in the numbering of the callers: the
     * ERROR.TYPE table of FormulaFunctions (10 #NULL!, 8 #DIV/0!, 7 #VALUE!, 13 #REF!, 11 #NAME?,
     * 12 #NUM!, 9 #N/A), its ISNA (9) and NA (9), FormulaRefUtil's lost reference (13) and
     * FunctionDispatcher's unknown name (11).
     */
    private static final String[] ERROR_TEXTS = {"#VALUE!", "#DIV/0!", "#N/A", "#NULL!", "#NAME?", "#NUM!", "#REF!"};
    /** Operator texts of the codes 200 to 217. */
    private static final String[] OPERATOR_TEXTS = {"+", "-", "*", "/", "^", "=", "<>", "<", "<=", ">", ">=",
        ",", "&", "%", ":", "()", "+", "-"};

    /** The shared error tokens of the codes 7 to 13 (index 6, code 13, is #REF!). */
    public static final CellValue[] CELL_7_13 = new CellValue[7];
    /** The error values that fill cells of a result that cannot be computed: the same tokens. */
    public static final CellValue[] PRESETS = CELL_7_13;
    /** The shared comparison operators of the codes 205 to 210. */
    public static final CellValue[] OPERATORS = new CellValue[6];
    public static final CellValue FALSE = new CellValue((short) 5, false);
    public static final CellValue TRUE = new CellValue((short) 6, false);
    public static final CellValue EMPTY = new CellValue((short) 118, false);
    public static final CellValue CODE_200 = new CellValue((short) 200, true);
    public static final CellValue CODE_201 = new CellValue((short) 201, true);
    public static final CellValue CODE_202 = new CellValue((short) 202, true);
    public static final CellValue CODE_203 = new CellValue((short) 203, true);
    public static final CellValue CODE_204 = new CellValue((short) 204, true);
    public static final CellValue CODE_211 = new CellValue((short) 211, true);
    public static final CellValue CODE_212 = new CellValue((short) 212, true);
    public static final CellValue CODE_213 = new CellValue((short) 213, true);
    public static final CellValue CODE_214 = new CellValue((short) 214, true);
    public static final CellValue CODE_215 = new CellValue((short) 215, true);
    public static final CellValue CODE_216 = new CellValue((short) 216, true);
    public static final CellValue CODE_217 = new CellValue((short) 217, true);
    public static final CellValue CODE_255 = new CellValue((short) 255, false);

    static {
        for (int i = 0; i < CELL_7_13.length; i++) {
            CELL_7_13[i] = new ErrorValue((short) (7 + i));
            CELL_7_13[i].interned = true;
        }
        for (int i = 0; i < OPERATORS.length; i++) {
            OPERATORS[i] = new CellValue((short) (205 + i), true);
            OPERATORS[i].interned = true;
        }
        for (CellValue v : new CellValue[] {FALSE, TRUE, EMPTY, CODE_200, CODE_201, CODE_202, CODE_203, CODE_204,
            CODE_211, CODE_212, CODE_213, CODE_214, CODE_215, CODE_216, CODE_217, CODE_255}) {
            v.interned = true;
        }
    }

    /** True for a token that formulas share; it is cloned before it is changed. */
    public boolean interned;
    /** The operand class (reference, value or array) the compiler gave the token. */
    public byte operandClass;
    /** True for an operator or function token, which takes operands. */
    public boolean hasOperands;
    protected short type;

    public CellValue(short type, boolean hasOperands) {
        this.type = type;
        this.hasOperands = hasOperands;
    }

    public CellValue(int type, boolean hasOperands) {
        this((short) type, hasOperands);
    }

    public short getType() {
        return type;
    }

    /** The token id: the type code (a function call's is its function code). */
    @Override
    public int getId() {
        return type;
    }

    /** The value kind: the type code (an error value has its error code as kind). */
    public short getKind() {
        return type;
    }

    public int getCode() {
        return type;
    }

    public boolean isError() {
        return type >= 7 && type <= 13;
    }

    /** Number of operands an operator takes: 1 for %, (), unary + and -, 2 for the others. */
    public byte getOperandCount() {
        if (!hasOperands) {
            return 0;
        }
        if (type == 213 || type == 215 || type == 216 || type == 217) {
            return 1;
        }
        return 2;
    }

    /** The token's text: an error's or operator's text, TRUE, FALSE or "" for the empty value. */
    public String getText() {
        String text = getText(type);
        if (text != null) {
            return text;
        }
        switch (type) {
            case 5:
                return "FALSE";
            case 6:
                return "TRUE";
            case 118:
            case 255:
                return "";
            default:
                return String.valueOf(type);
        }
    }

    /** The text of an error or operator code, or null for other codes. */
    public static String getText(int code) {
        if (code >= 7 && code <= 13) {
            return ERROR_TEXTS[code - 7];
        }
        if (code >= 200 && code <= 217) {
            return OPERATOR_TEXTS[code - 200];
        }
        return null;
    }

    /** The shared error token of an error text such as "#REF!", or null when it is none. */
    public static CellValue parse(String text) {
        for (int i = 0; text != null && i < ERROR_TEXTS.length; i++) {
            if (ERROR_TEXTS[i].equalsIgnoreCase(text.trim())) {
                return CELL_7_13[i];
            }
        }
        return null;
    }

    /** The shared error token of an error code from 7 to 13 (other codes give #VALUE!). */
    public static CellValue errorOf(int code) {
        return code >= 7 && code <= 13 ? CELL_7_13[code - 7] : CELL_7_13[0];
    }

    public static CellValue error(int code) {
        return errorOf(code);
    }

    public static CellValue getError(int code) {
        return errorOf(code);
    }

    public static CellValue errorValue(int code) {
        return errorOf(code);
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e);
        }
    }

    @Override
    public String toString() {
        return getText();
    }
}
