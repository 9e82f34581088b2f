package app.calc;

/**
 * The calculation mode of the program: 0 automatic, 1 automatic except tables, 2 manual.
 */
public class CalcState {

    private static int mode;

    public static int getMode() {
        return mode;
    }

    public static void setMode(int newMode) {
        mode = newMode;
    }
}
