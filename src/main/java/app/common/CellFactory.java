package app.common;

import app.model.sheet.ChartCellContent;

/**
 * Cell factory.
 */
public class CellFactory {

    public void recycle(ChartCellContent chartCellContent) {
    }
}
