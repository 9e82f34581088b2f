package app.common;

import app.ref.CellRef;

/**
 * Ref parser.
 */
public class RefParser {

    public static boolean parseBookName(String text, String text2, CellRef cellRef) {
        return false;
    }
}
