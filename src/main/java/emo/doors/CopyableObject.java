package emo.doors;

/**
 * An object the paste copies for its target: a cell, a formula, an object in a cell (its clone
 * copies it, as Object.clone does for a Cloneable).
 */
public interface CopyableObject extends Cloneable {
    Object clone();

    /** Copy made for a paste from one sheet into another; a copy that does not depend on its place by default. */
    default CellAttribute clone(app.model.sheet.SheetModel from, int fromRow, app.model.sheet.SheetModel to, int toRow, int toCol) {
        return (CellAttribute) clone();
    }
}
