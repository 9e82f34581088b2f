package app.formula;

/**
 * Function code to the one-char key that FormulaTypeTable.typeFor takes for a function token.
 */
final class CharCodes {
    private CharCodes() {
    }

    /** The code itself as a char (codes 300 to 1023 all fit). */
    static char charFor(short functionCode) {
        return (char) functionCode;
    }
}
