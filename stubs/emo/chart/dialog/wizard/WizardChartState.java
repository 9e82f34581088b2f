package emo.chart.dialog.wizard;

import app.model.sheet.SheetModel;
import emo.chart.control.ChartControl;
import emo.interfaces.graphics.ISolidObject;

/**
 * What the chart wizard works on: the sheet the data comes from and the sheet the chart goes to,
 * the chart and the drawing object it sits in, the data range and whether series run by row,
 * the chart type and subtype and the template applied. Stand-in for the chart renderer, which
 * this program lacks: the state keeps what the wizard sets and answers with it.
 */
public class WizardChartState {
    public SheetModel chartSheet;
    public SheetModel sourceSheet;
    public Object chartData;
    /** The row of the chart in the chart sheet's chart data; -1 for a chart not placed yet or a preview. */
    public int chartId = -1;
    public int sourceChartId;
    public ChartSource dataSource = new ChartSource(null, false);
    /** How the charts of the wizard are shown; passed on to each chart control. */
    public Object displayOption;
    public Object dataRange;
    public Object seriesInfo;
    public Object formatInfo;
    public Object extraInfo;
    public ChartControl chartControl;
    public int mode;
    public boolean templateApplied;
    public int chartType;
    public int chartSubtype;
    public int styleIndex;
    private int noSaveFlag;
    private ISolidObject form;
    private String rangeAddress;
    private boolean byRow;

    /** The state of a wizard opened on a sheet, for a chart (null for a new one) in a form. */
    public WizardChartState(int noSaveFlag, SheetModel sheet, ChartControl chart, int mode, ISolidObject form) {
        this.noSaveFlag = noSaveFlag;
        this.sourceSheet = sheet;
        this.chartSheet = sheet;
        this.chartControl = chart;
        this.mode = mode;
        this.form = form;
        if (chart != null) {
            this.chartId = chart.dataPointer;
            // the wizard starts from what the chart has
            this.chartType = chart.getChartType();
            this.chartSubtype = chart.getSubType();
            if (chart.getDataRange() != null) {
                applyRange(chart.getDataRange(), sheet == null ? -1 : sheet.getSheetIndex(), false);
            }
        }
    }

    /** A scratch state for a preview: the chart sheet and the chart data. */
    public WizardChartState(SheetModel chartSheet, Object chartData) {
        this.chartSheet = chartSheet;
        this.chartData = chartData;
    }

    public int getNoSaveFlag() {
        return noSaveFlag;
    }

    public ISolidObject getForm() {
        return form;
    }

    public int getChartType() {
        return chartType;
    }

    public int getChartSubtype() {
        return chartSubtype;
    }

    public void setChartType(int type, int subtype) {
        this.chartType = type;
        this.chartSubtype = subtype;
    }

    /** True when no data range is set, so there is nothing to chart. */
    public boolean isDataUnsuitable() {
        String address = getRangeAddress();
        return address == null || address.isEmpty();
    }

    /** The data range as written (a copy of the state, such as the template preview's, has only dataRange). */
    public String getRangeAddress() {
        return rangeAddress != null ? rangeAddress : dataRange instanceof String ? (String) dataRange : null;
    }

    /** Sets the data range as written, with its series running by row or by column. */
    public void applyRange(String address, int sheetIndex, boolean byRow) {
        this.rangeAddress = address;
        this.dataRange = address;
        this.dataSource.setRange(address);
        this.byRow = byRow;
    }

    /** True when a data range is set, so the chart has source data. */
    public boolean hasSourceData() {
        return !isDataUnsuitable();
    }

    public boolean isByRow() {
        return byRow;
    }
}
