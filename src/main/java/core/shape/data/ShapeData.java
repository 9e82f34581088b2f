package core.shape.data;

/**
 * A shape held by a cell: its id, type, sheet and anchor cell.
 */
public class ShapeData implements Cloneable {

    private int shapeId;
    private int shapeType;
    private int sheetKey;
    private int row = -1;
    private int column;

    public ShapeData(int shapeId, int shapeType) {
        this.shapeId = shapeId;
        this.shapeType = shapeType;
    }

    public int getShapeId() { return shapeId; }
    public int getShapeType() { return shapeType; }
    public int getSheetKey() { return sheetKey; }
    public int getRow() { return row; }
    public int getColumn() { return column; }

    /** A copy with the given id and type, placed on the sheet with the given key at (row, column). */
    public ShapeData clone(int shapeId, int shapeType, int sheetKey, int row, int column) {
        try {
            ShapeData copy = (ShapeData) super.clone();
            copy.shapeId = shapeId;
            copy.shapeType = shapeType;
            copy.sheetKey = sheetKey;
            copy.row = row;
            copy.column = column;
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
