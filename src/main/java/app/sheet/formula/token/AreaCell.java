/*
 * Builds a range token by passing its type, both corners and the four relative flags unchanged to
 * RangeCell. The constructor is protected, so only subclasses create instances.
 */
package app.sheet.formula.token;

import app.sheet.calc.eval.value.RangeCell;

/**
 * A range token of a formula.
 */
public class AreaCell extends RangeCell {
    protected AreaCell(short type, int firstRow, int firstCol, int lastRow, int lastCol, boolean firstRowRelative,
            boolean firstColRelative, boolean lastRowRelative, boolean lastColRelative) {
        super(type, firstRow, firstCol, lastRow, lastCol, firstRowRelative, firstColRelative, lastRowRelative,
                lastColRelative);
    }
}
