package emo.ss.dialog.pivot;

import app.core.model.PivotItem;
import app.input.SheetView;
import app.pivot.field.CellSet;
import app.sheet.pivot.layout.CellStyleFactory;
import app.shape.SheetTableView;

import java.awt.Frame;

/**
 * The layout of a pivot table: its fields placed in the page, row, column and data areas (see
 * PivotLayoutChooser). Opened on a table of the sheet, OK lays the table out again with the new
 * layout; opened as a step of the wizard on a model, OK goes on to the wizard's last step.
 */
public class PivotLayoutDialog extends PivotLayoutChooser {
    private PivotItem ds;
    private SheetView table;
    private boolean trueValue;
    private SheetTableView list;

    public PivotLayoutDialog(Object frame, PivotItem pivotItem) {
        super((Frame) frame, pivotItem instanceof CellStyleFactory ? ((CellStyleFactory) pivotItem).getModel() : null);
        this.ds = pivotItem;
    }

    public PivotLayoutDialog(Object frame, SheetView table, CellSet cellSet, boolean modal, SheetTableView sheetTableView) {
        super((Frame) frame, cellSet);
        this.table = table;
        this.trueValue = modal;
        this.list = sheetTableView;
    }

    @Override
    protected void applyLayout() {
        if (model == null) {
            return;
        }
        if (ds instanceof CellStyleFactory) {
            ((CellStyleFactory) ds).applyModel(model, null);
            // the table is shown anew, as the options and format dialogs show it
            emo.system.AppContext.getContext(getOwner()).getActiveView().repaint();
        } else if (table != null) {
            new PivotGuideThreeDialog(table.getApplication().getFrame(), model, table, trueValue ? 4 : 5, list)
                    .setVisible(true);
        }
    }
}
