package app.sheet.formula.parse;

import app.formula.Node;

/**
 * FormulaTypeTable of the sheet (app.sheet.formula.parse).
 */
public class FormulaTypeTable {

    public static byte typeFor(short p0, short p1, char p2, int p3, byte p4) {
        // GEN
        return (byte) 0;
    }

    public static Object writeTokenTree(short p0, Node p1, byte p2) {
        // GEN
        return null;
    }
}
