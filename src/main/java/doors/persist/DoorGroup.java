package doors.persist;

import app.io.input.DataReader;
import app.model.sheet.Workbook;
import app.persist.DataStream;
import emo.doors.CellData;

import java.util.Vector;

/**
 * Settings group of a saved database query: the display settings of its data range plus the
 * query's result items, its column definitions and the last values read. The workbook keeps the
 * group in one row of a record table.
 */
public class DoorGroup extends DisplaySettings {

    private Vector items = new Vector();
    private Vector columns = new Vector();
    private Vector values = new Vector();
    /** Row of the stored group in its table; 0 until saved. */
    private int row;

    public DoorGroup() {
    }

    /**
     * Restores the group saved in the given row of the table: [0..3] the display settings,
     * [4] items, [5] columns, [6] values.
     */
    public DoorGroup(Workbook workbook, int table, int row) {
        this.row = row;
        Object[] data = workbook.getRow(table, row);
        if (data != null) {
            fromArray(data);
            items = copy(data[4]);
            columns = copy(data[5]);
            values = copy(data[6]);
        }
    }

    private static Vector copy(Object o) {
        return o instanceof Vector ? new Vector((Vector) o) : new Vector();
    }

    /** RegionData entries of the query result. */
    public Vector getItems() {
        return items;
    }

    /** ColumnDef entries of the query. */
    public Vector getColumns() {
        return columns;
    }

    public Vector getValues() {
        return values;
    }

    public void setValues(Vector values) {
        this.values = values == null ? new Vector() : values;
    }

    /**
     * Stores the group in the table and returns its row; a stored group overwrites its own row.
     */
    @Override
    public int save(Workbook workbook, int table) {
        Object[] base = toArray();
        Object[] data = new Object[base.length + 3];
        System.arraycopy(base, 0, data, 0, base.length);
        data[base.length] = new Vector(items);
        data[base.length + 1] = new Vector(columns);
        data[base.length + 2] = new Vector(values);
        if (row > 0) {
            deleteFrom(workbook, table, row);
        }
        row = workbook.addRow(table, data);
        return row;
    }

    /**
     * Drops the stored row; does nothing when the group was never saved.
     */
    @Override
    public void release(CellData cellData) {
        if (row > 0) {
            cellData.removeRecord(row);
            row = 0;
        }
    }

    /** Removes the group stored in the given row of the table. */
    public static void deleteFrom(Workbook workbook, int table, Integer row) {
        if (row != null && row.intValue() > 0) {
            workbook.removeRow(table, row.intValue());
        }
    }

    /**
     * Writes the settings as strings and flags; readFrom reads them back in the same order. The
     * items, columns and values are rebuilt by running the query again.
     */
    public void writeTo(DataStream out) {
        out.writeBoolean(getName() != null);
        if (getName() != null) {
            out.writeString(getName());
        }
        Object[] base = toArray();
        for (int i = 1; i < base.length; i++) {
            out.writeString(String.valueOf(base[i]));
        }
    }

    public DoorGroup readFrom(DataReader in) {
        Object[] base = toArray();
        base[0] = in.readBoolean() ? in.readString() : null;
        for (int i = 1; i < base.length; i++) {
            base[i] = Integer.valueOf(in.readString());
        }
        fromArray(base);
        return this;
    }

    @Override
    public Object clone() {
        DoorGroup copy = (DoorGroup) super.clone();
        copy.row = 0;
        copy.items = new Vector(items);
        copy.columns = new Vector(columns);
        copy.values = new Vector(values);
        return copy;
    }
}
