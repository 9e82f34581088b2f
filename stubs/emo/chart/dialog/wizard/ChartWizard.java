package emo.chart.dialog.wizard;

import app.model.sheet.SheetModel;

/**
 * Stand-in for the chart renderer, which this program lacks: the chart wizard class keeps the
 * data, type and layout it is given and answers with them; drawing is a plain empty frame.
 */
public class ChartWizard {
    /**
     * A chart of the selection with default options (F11, Alt+F1: kind 2), made as the wizard's Finish and
     * Move Chart do: kind {@code kind} 2 on a new chart sheet, else floating on the sheet's drawing layer.
     */
    public static void createChart(SheetModel sheetModel, int type, int subtype, int kind) {
        app.ss.util.ObjectFactory.insertObject(sheetModel, 400, 300, kind,
                kind == 2 ? sheetModel.getWorkbook().getNewSheetName() : sheetModel.getName(), null);
    }

    public static void refresh(Object value) {
    }
}
