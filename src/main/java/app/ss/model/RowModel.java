package app.ss.model;

/**
 * Class row model used by the sheet program.
 */
public class RowModel {
    public Object selectRows(int[] ints) {
        return null;
    }

    public void selectRow(int n) {
    }
}
