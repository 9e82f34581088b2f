package app.formula;

import java.util.BitSet;

/**
 * Function codes whose result can change without any input cell changing (random numbers, the
 * clock, indirect references); a formula holding one is recalculated on every recalculation.
 */
public final class VolatileFunctions {
    private static final BitSet CODES = new BitSet(1024);

    static {
        for (String name : new String[] {"RAND", "RANDBETWEEN", "NOW", "TODAY", "INDIRECT", "OFFSET", "CELL", "INFO"}) {
            register(app.ss.util.ValueUtil.getFunctionCode(name));
        }
    }

    private VolatileFunctions() {
    }

    /** Marks a function code as volatile. */
    static void register(int functionCode) {
        if (functionCode >= 0) {
            CODES.set(functionCode);
        }
    }

    public static boolean isVolatile(short functionCode) {
        return functionCode >= 0 && CODES.get(functionCode);
    }
}
