package emo.doors;

/**
 * A cell that a move or paste copies for its target sheet (CellPasteHelper writes the copy
 * {@link #clone(app.model.sheet.SheetModel, int, app.model.sheet.SheetModel, int, int)} gives).
 */
public interface CopyableCell extends CopyableObject {
}
