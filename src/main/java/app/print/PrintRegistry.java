package app.print;

import java.util.Calendar;

/**
 * Class print registry used by the sheet program.
 */
public class PrintRegistry {
    static PrintRegistry instance = new PrintRegistry();

    /** The paste blocks registered for the print view, in the order they were added. */
    private final java.util.List<Object> blocks = new java.util.ArrayList<>();

    public static PrintRegistry getInstance() {
        return instance;
    }

    public void add(Object block) {
        blocks.add(block);
    }

    public java.util.List<Object> getBlocks() {
        return blocks;
    }
}
