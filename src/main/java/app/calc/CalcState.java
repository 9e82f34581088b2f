package app.calc;

/**
 * Calc state.
 */
public class CalcState {

    private static int mode;

    public static int getMode() {
        return mode;
    }
}
