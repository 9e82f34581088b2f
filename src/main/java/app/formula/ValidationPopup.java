package app.formula;

/**
 * Token type tests used when a formula is written back as text.
 */
final class ValidationPopup {
    private ValidationPopup() {
    }

    /** Whether a token type is a built-in function call: codes 300 to 1023. */
    static boolean isFunctionType(int type) {
        return type >= 300 && type <= 1023;
    }
}
