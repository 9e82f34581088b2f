package emo.chart.control;

import emo.system.AppContext;

/**
 * Stand-in for the chart renderer, which this program lacks: the chart actions class keeps the
 * data, type and layout it is given and answers with them; drawing is a plain empty frame.
 */
public class ChartActions {

    public static void updateMenus(ChartControl chartControl) {
    }

    /** Whether a chart is being edited in the main control: the registered chart is active. */
    public static boolean isEditing(AppContext appContext) {
        ChartControl chart = ChartFactory.getActiveChart(appContext, false);
        return chart != null && chart.isActive();
    }

    public static void stopEditing(AppContext appContext) {
    }

    /** Chart Data Source (816): the wizard's data and options pages (kind 1) on the chart at the active cell. */
    public static void showDataSource(Object value) {
        ChartControl chart = app.ss.util.ChartUtil.getActiveChart(value, false, false);
        if (chart != null) {
            AppContext context = (AppContext) value;
            app.model.sheet.SheetModel sheet = context.getDocumentManager().getActiveDocument().getWorkbook().getActiveSheet();
            new emo.chart.dialog.wizard.ChartWizardDialog(context.getFrame(), 1,
                    new emo.chart.dialog.wizard.WizardChartState(1, sheet, chart, 1, null)).show();
        }
    }

}
