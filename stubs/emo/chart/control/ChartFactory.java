package emo.chart.control;

import emo.doors.CellData;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the chart renderer, which this program lacks: the chart factory class keeps the
 * data, type and layout it is given and answers with them; drawing is a plain empty frame.
 */
public class ChartFactory {
    private static final Map<Object, Boolean> chartObjectByKey = new HashMap<>();
    private static final Map<Object, Boolean> plotInsideByKey = new HashMap<>();

    public static void setTextAttribute(ChartControl chartControl, int value, Object color, int kind) {
    }

    public static void setTextFlag(ChartControl chartControl, boolean flag, int n) {
    }

    /**
     * Opens a chart for editing. The stand-in has no chart surface to edit on, so the chart is
     * edited on the wizard's data and options pages (kind 1), and what is chosen there applies to it.
     */
    public static void editChart(ChartControl chartControl) {
        if (chartControl != null) {
            AppContext context = chartControl.getAppContext();
            app.model.sheet.SheetModel sheet = context.getDocumentManager().getActiveDocument().getWorkbook().getActiveSheet();
            new emo.chart.dialog.wizard.ChartWizardDialog(context.getFrame(), 1,
                    new emo.chart.dialog.wizard.WizardChartState(1, sheet, chartControl, 1, null)).show();
        }
    }

    public static void copyLinks(CellData source, int pointer, CellData target, int targetPointer) {
    }

    public static void setTextFont(ChartControl chartControl, String text, int n) {
    }

    public static void refreshText(ChartControl chartControl) {
    }

    public static void setTextSize(ChartControl chartControl, float f, int n) {
    }

    public static void formatChart(ChartControl chartControl) {
    }

    public static boolean hasChartObject(ISolidObject[] iSolidObjects) {
        Boolean found = chartObjectByKey.get(Arrays.asList((Object) iSolidObjects));
        return found == null ? false : found;
    }

    /** The chart being edited in the main control (as the chart editor registered it), or null. */
    public static ChartControl findChartControl(AppContext appContext, boolean flag) {
        return getActiveChart(appContext, flag);
    }

    /** The chart being edited in the main control (as the chart editor registered it), or null. */
    public static ChartControl getActiveChart(AppContext appContext, boolean flag) {
        Object chart = app.common.ActiveObjects.getActiveChart(appContext, false, false);
        return chart instanceof ChartControl ? (ChartControl) chart : null;
    }

    public static int toPosition(int n) {
        return 0;
    }

    public static boolean isPlotInside(ISolidObject[] objects, int x, int y, Object value) {
        Boolean found = plotInsideByKey.get(Arrays.asList(objects, x, y, value));
        return found == null ? false : found;
    }

    public static void startTitleEdit(ChartControl chartControl) {
    }

    /** Records the answer {@link #hasChartObject} gives for these arguments. */
    public static void putChartObject(ISolidObject[] iSolidObjects, boolean flag) {
        chartObjectByKey.put(Arrays.asList((Object) iSolidObjects), flag);
    }

    /** Records the answer {@link #isPlotInside} gives for these arguments. */
    public static void putPlotInside(ISolidObject[] objects, int x, int y, Object value, boolean flag) {
        plotInsideByKey.put(Arrays.asList(objects, x, y, value), flag);
    }
}
