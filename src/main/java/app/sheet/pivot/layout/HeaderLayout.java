package app.sheet.pivot.layout;

import app.model.table.HeaderCell;
import java.util.Vector;

/**
 * HeaderLayout of the sheet (app.sheet.pivot.layout).
 */
public class HeaderLayout {
    private HeaderCell[][] cellMap;

    /**
     * The item index of the header cell at (p0, p1) of the layout: the map is read [p1][p0] for the
     * column layout (p2 true) and [p0][p1] for the row layout; -1 when there is none.
     */
    public int getItemIdAt(int p0, int p1, boolean p2) {
        HeaderCell cell = cellAt(p2 ? p1 : p0, p2 ? p0 : p1);
        return cell == null ? -1 : cell.getItemIndex();
    }

    private HeaderCell cellAt(int i, int j) {
        HeaderCell[][] map = getCellMap();
        if (map == null || i < 0 || i >= map.length || map[i] == null || j < 0 || j >= map[i].length) {
            return null;
        }
        return map[i][j];
    }

    public void setCellMap(HeaderCell[][] map) {
        this.cellMap = map;
    }

    /**
     * Writes the names of the items of the map onto the sheet, the map's first cell at (col, row):
     * the item names of the model's fields (data items by the data fields' names).
     */
    public void fill(app.model.sheet.SheetModel sheet, int col, int row, boolean dataInRows,
            app.pivot.field.CellSet set) {
        if (cellMap == null || sheet == null || set == null) {
            return;
        }
        for (int i = 0; i < cellMap.length; i++) {
            if (cellMap[i] == null) {
                continue;
            }
            for (int j = 0; j < cellMap[i].length; j++) {
                HeaderCell cell = cellMap[i][j];
                if (cell == null) {
                    continue;
                }
                Object text;
                if (cell.isDataItem()) {
                    app.pivot.field.ItemList data = set.getDataField();
                    text = data == null ? "" : data.getName(cell.getDataIndex());
                } else if (cell.isTotal()) {
                    text = "\u603b\u8ba1";
                } else {
                    text = set.getRawValue(cell.getFieldIndex(), cell.getItemIndex(), false);
                }
                int r = row + (dataInRows ? j : i);
                int c = col + (dataInRows ? i : j);
                sheet.setCell(r, c, new emo.sheet.Cell(text), 0);
            }
        }
    }

    public HeaderCell[][] getCellMap() {
        return cellMap;
    }

    public void collectCells(Vector p0, int p1) {
    }
}
