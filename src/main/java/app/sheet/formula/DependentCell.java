package app.sheet.formula;

import java.util.Objects;

/**
 * A formula cell that depends on a changed range and must be computed again.
 */
public class DependentCell {
    /** Set while the cell waits in a list, so that it is listed once. */
    public boolean marked;
    public Object sheet;
    public int row;
    public int column;

    public DependentCell(Object sheet, int row, int column) {
        this.sheet = sheet;
        this.row = row;
        this.column = column;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DependentCell)) {
            return false;
        }
        DependentCell c = (DependentCell) o;
        return sheet == c.sheet && row == c.row && column == c.column;
    }

    @Override
    public int hashCode() {
        return Objects.hash(System.identityHashCode(sheet), row, column);
    }

    @Override
    public String toString() {
        return "DependentCell[" + row + "," + column + "]";
    }
}
