package app.cell.data.undo;

import app.core.sheet.Sheet;
import emo.doors.undo.Change;

/**
 * The undo step of adding a comment-canvas object: kind 0 for a chart object, 2 for other
 * shapes, the sheet it was added to, the number of layers after the add and the object type.
 */
public class CellPasteTask extends Change {

    private final int kind;
    private final int index;
    private final Sheet sheet;
    private final int layerCount;
    private final int type;

    public CellPasteTask(int kind, int index, Sheet sheet, int layerCount, int type) {
        this.kind = kind;
        this.index = index;
        this.sheet = sheet;
        this.layerCount = layerCount;
        this.type = type;
    }

    public int getKind() {
        return kind;
    }

    public int getIndex() {
        return index;
    }

    public Sheet getSheet() {
        return sheet;
    }

    public int getLayerCount() {
        return layerCount;
    }

    public int getType() {
        return type;
    }
}
