package emo.chart.control;

import app.chart.dialog.ChartFormatDialog;
import app.ss.util.ChartUtil;

import emo.system.AppContext;

import java.awt.Frame;

/**
 * Stand-in for the chart renderer, which this program lacks: the chart commands class keeps the
 * data, type and layout it is given and answers with them; drawing is a plain empty frame. The
 * commands act on the chart given, or (the toolbar's instance methods) on the chart at the active
 * cell, and set what they change on its {@link ChartControl}.
 */
public class ChartCommands {

    /**
     * Opens the format dialog of chart part n (0 the title, 1, 2, 4 and 9 the axis titles, 5 to 8
     * the tick labels, above 9 the data labels) over the part's settings; its pattern and
     * alignment pages write to the settings as they change, and closing it keeps the number
     * format chosen.
     */
    public static void formatPart(ChartControl chartControl, int n, boolean flag) {
        if (chartControl == null || chartControl.getAppContext() == null) {
            return;
        }
        AppContext app = chartControl.getAppContext();
        Frame frame = app.getFrame() instanceof Frame ? (Frame) app.getFrame() : null;
        ChartFormatDialog dialog = new ChartFormatDialog(app, frame, chartControl.getPartSettings(n), n);
        dialog.show();
        dialog.apply();
        chartControl.setDirty(true);
        chartControl.updateLayout();
    }

    public static void setOrientation(ChartControl chartControl, int n, boolean flag) {
        if (chartControl != null) {
            chartControl.setOrientation(flag ? n : -n - 1);
            chartControl.updateLayout();
        }
    }

    public static void setLayout(ChartControl chartControl, int n) {
        if (chartControl != null) {
            chartControl.setLayoutCode(n);
            chartControl.updateLayout();
        }
    }

    public static void toggleDisplay(ChartControl chartControl) {
        if (chartControl != null) {
            chartControl.setDisplayed(!chartControl.isDisplayed());
            chartControl.updateLayout();
        }
    }

    public static void selectGroup(ChartControl chartControl, int n, boolean flag) {
        if (chartControl != null) {
            chartControl.setSelectedIndex(n);
        }
    }

    public static void autoFormat(ChartControl chartControl) {
        if (chartControl != null) {
            chartControl.setAutoFormatted(true);
            chartControl.updateLayout();
        }
    }

    public static void toggleSecondary(ChartControl chartControl) {
        if (chartControl != null) {
            chartControl.setSecondary(!chartControl.isSecondary());
            chartControl.updateLayout();
        }
    }

    public static void setPosition(ChartControl chartControl, int n) {
        if (chartControl != null) {
            chartControl.setPosition(n);
            chartControl.updateLayout();
        }
    }

    public static void cycleSelection(ChartControl chartControl) {
        if (chartControl != null) {
            chartControl.setSelectedPart(chartControl.getSelectedPart() + 1);
        }
    }

    public static void clearSelection(ChartControl chartControl) {
        if (chartControl != null) {
            chartControl.setSelectedPart(0);
            chartControl.clearSelection();
        }
    }

    public static void applyDirection(ChartControl chartControl, boolean flag, int n) {
        if (chartControl != null) {
            chartControl.setOrientation(n);
            chartControl.updateLayout();
        }
    }

    /**
     * Selects the horizontal ({@code value} true, or 0) or the vertical axis of the active chart ({@code control}
     * the program or the chart); true when a chart took the selection.
     */
    public static boolean selectAxis(Object control, Object value) {
        ChartControl chart = control instanceof ChartControl ? (ChartControl) control : ChartUtil.getActiveChart(control, false, false);
        if (chart == null) {
            return false;
        }
        int axis = value instanceof Boolean ? (((Boolean) value) ? 0 : 1)
                : value instanceof Number ? ((Number) value).intValue() : -1;
        chart.setSelectedAxis(axis);
        return true;
    }

    /** The data labels' format dialog (part 10 and above) of series part {@code part}. */
    public static void formatSeriesPart(ChartControl chartControl, int part, boolean flag, boolean seriesFlag) {
        formatPart(chartControl, Math.max(10, part), flag);
    }

    public static void selectItem(ChartControl chartControl, int n) {
        if (chartControl != null) {
            chartControl.setSelectionIndex(n);
        }
    }

    /** Shows or hides the data table of the active chart. */
    public void editChartData(Object value) {
        ChartControl chart = ChartUtil.getActiveChart(value, false, false);
        if (chart != null) {
            chart.setDataTableShown(!chart.isDataTableShown());
            chart.updateLayout();
        }
    }

    /** The series of the active chart come from rows or columns, as the toolbar's text names it. */
    public void setSeriesSource(Object value, String text) {
        ChartControl chart = ChartUtil.getActiveChart(value, false, false);
        if (chart != null) {
            chart.setSeriesSource(text);
            chart.updateLayout();
        }
    }

    /** Sets the main type of the active chart (the toolbar's type number); the subtype restarts. */
    public static void changeChartType(Object value, int n) {
        ChartControl chart = ChartUtil.getActiveChart(value, false, false);
        if (chart != null && n >= 0) {
            chart.setChartType(n, 0);
        }
    }

    public void showCategoryAxis(Object value, boolean flag) {
        ChartControl chart = ChartUtil.getActiveChart(value, false, false);
        if (chart != null) {
            chart.setCategoryAxisShown(flag);
            chart.updateLayout();
        }
    }

    public void showSeriesName(Object value, boolean flag) {
        ChartControl chart = ChartUtil.getActiveChart(value, false, false);
        if (chart != null) {
            chart.setSeriesNamesShown(flag);
            chart.updateLayout();
        }
    }

    public void showHorizontalAxisTitle(Object value, boolean flag) {
        ChartControl chart = ChartUtil.getActiveChart(value, false, false);
        if (chart != null) {
            chart.setAxisTitleShown(0, flag);
            chart.updateLayout();
        }
    }

    public void showVerticalAxisTitle(Object value, boolean flag) {
        ChartControl chart = ChartUtil.getActiveChart(value, false, false);
        if (chart != null) {
            chart.setAxisTitleShown(1, flag);
            chart.updateLayout();
        }
    }
}
