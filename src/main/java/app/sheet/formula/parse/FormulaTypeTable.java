package app.sheet.formula.parse;

/**
 * Operand classes of function arguments, used when the tokens of a formula are rebuilt.
 */
public class FormulaTypeTable {
    /** Operand class of a value. */
    public static final byte VALUE = 0;
    /** Operand class of a reference. */
    public static final byte REFERENCE = 1;
    /** Operand class of an array. */
    public static final byte ARRAY = 2;

    private FormulaTypeTable() {
    }

    /**
     * Operand class for argument argIndex of the function tokenType. Arguments of array formulas
     * (type 2) are arrays. Functions that take ranges (the aggregates and lookups, codes 300 to 379
     * and 660 to 709) get their arguments as references; the others keep the caller's class.
     */
    public static byte typeFor(short formulaType, short tokenType, char funcCode, int argIndex, byte operandClass) {
        if (formulaType == 2) {
            return ARRAY;
        }
        if (tokenType >= 300 && tokenType < 380 || tokenType >= 660 && tokenType < 710) {
            return REFERENCE;
        }
        return operandClass;
    }
}
