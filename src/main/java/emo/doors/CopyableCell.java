package emo.doors;

/**
 * The copyable cell of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class CopyableCell extends CellData {

    /**
     * A copy of the cell for the target sheet: the same value and style, owned by the target.
     * The indexes and flags tell where the copy goes; the copy itself does not depend on them.
     */
    public Object clone(app.model.sheet.SheetModel source, int sourceIndex, app.model.sheet.SheetModel target, int targetIndex, int flags) {
        CellData copy = copy();
        copy.setOwner(target);
        return copy;
    }
}
