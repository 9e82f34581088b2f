package app.formula;

import java.util.BitSet;

/**
 * Function codes whose result can change without any input cell changing (random numbers, the
 * clock, indirect references); a formula holding one is recalculated on every recalculation.
 */
final class VolatileFunctions {
    private static final BitSet CODES = new BitSet(1024);

    private VolatileFunctions() {
    }

    /** Marks a function code as volatile. */
    static void register(int functionCode) {
        CODES.set(functionCode);
    }

    static boolean isVolatile(short functionCode) {
        return functionCode >= 0 && CODES.get(functionCode);
    }
}
