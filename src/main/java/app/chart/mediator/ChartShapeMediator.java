package app.chart.mediator;

import app.cell.comment.CellCommentMediator;
import app.chart.edit.ChartMediator;

/**
 * The shape mediator of a chart sheet: it edits the chart's objects and works together with the
 * comment mediator of the sheet (set by {@link #setCellMediator}).
 */
public class ChartShapeMediator extends ChartMediator {

    private CellCommentMediator cellMediator;

    public CellCommentMediator getCellMediator() {
        return cellMediator;
    }

    public void setCellMediator(CellCommentMediator cellMediator) {
        this.cellMediator = cellMediator;
    }
}
