package app.persist;

import emo.sheet.SheetTable;

/**
 * Writes a share message over the range it concerns: the message (and the cell text it carries)
 * is kept as a marker of the workbook's cell store, so that the range shows as touched by the
 * other session.
 */
final class RangeWriter {

    private RangeWriter() {
    }

    /** Keeps {@code encoded} (and {@code payload}) as a marker over rows x cols cells from (row, col); gives its handle. */
    static long writeRange(SheetTable table, String encoded, String payload, int row, int col, int rows, int cols) {
        CellStore store = table.getCellStore();
        long handle = store.addMarker(0, encoded, new Object[] {payload, new int[] {row, col, rows, cols}});
        store.setMarkerText(handle, encoded);
        return handle;
    }
}
