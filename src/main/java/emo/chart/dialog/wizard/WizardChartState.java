package emo.chart.dialog.wizard;

import app.model.sheet.SheetModel;
import emo.chart.control.ChartControl;
import emo.interfaces.graphics.ISolidObject;

/**
 * Stand-in for the chart renderer, which this program lacks: the wizard chart state class keeps
 * the data, type and layout it is given and answers with them; drawing is a plain empty frame.
 */
public class WizardChartState {
    public Object chartSheet;
    public Object sourceSheet;
    public Object chartId;
    public Object sourceChartId;
    public Object dataSource;
    public Object dataRange;
    public Object seriesInfo;
    public Object formatInfo;
    public Object extraInfo;
    public Object chartControl;
    public Object mode;
    public boolean templateApplied;
    public int chartType;
    public int chartSubtype;
    public int styleIndex;
    private boolean dataUnsuitable;
    private String rangeAddress;
    private boolean byRow;
    private int noSaveFlag;
    private SheetModel sheet;
    private ChartControl chart;

    public WizardChartState(int a0, SheetModel a1, ChartControl a2, int a3, ISolidObject a4) {
        this.noSaveFlag = a0;
        this.sheet = a1;
        this.chart = a2;
        this.mode = a3;
    }


    public int getChartType() {
        return chartType;
    }

    public int getChartSubtype() {
        return chartSubtype;
    }

    public boolean isDataUnsuitable() {
        return dataUnsuitable;
    }

    public void setChartType(int n1, int n2) {
    }

    public String getRangeAddress() {
        return rangeAddress;
    }

    public void applyRange(String text, int n, boolean flag) {
    }

    public boolean isByRow() {
        return byRow;
    }
}
