package emo.doors.value;

/**
 * The class type of CellValue.
 */
public class CellValue {
    public boolean interned;
    public static CellValue CELL_7_13;
    public static CellValue PRESETS;
    public static CellValue FALSE;
    public static CellValue TRUE;
    public static CellValue EMPTY;
    public static CellValue CODE_215;
    public int operandClass;
    public static CellValue OPERATORS;
    public static CellValue CODE_200;
    public static CellValue CODE_201;
    public static CellValue CODE_202;
    public static CellValue CODE_203;
    public static CellValue CODE_204;
    public static CellValue CODE_211;
    public static CellValue CODE_212;
    public static CellValue CODE_213;
    public static CellValue CODE_214;
    public static CellValue CODE_216;
    public static CellValue CODE_217;
    public static CellValue CODE_255;
    public boolean hasOperands;
    private int type;
    private byte kind;
    private static String text;
    private int code;
    private byte operandCount;
    private boolean trueValue;

    public CellValue(short a0, boolean a1) {
        this.trueValue = a1;
    }


    public int getType() {
        return type;
    }

    public byte getKind() {
        return kind;
    }

    public String getText() {
        return text;
    }

    public void error(int n) {
    }

    public int getCode() {
        return code;
    }

    public static String getText(int n) {
        return null;
    }

    public static CellValue parse(String text) {
        return null;
    }

    public byte getOperandCount() {
        return operandCount;
    }

    public static Object errorValue(int n) {
        return null;
    }

    public static Object getError(int n) {
        return null;
    }
}
