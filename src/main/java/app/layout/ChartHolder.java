package app.layout;

import app.chart.store.DataSaver;
import app.draw.DrawingView;
import app.sheetdraw.SheetDrawingView;
import base.shape.EditView;
import emo.chart.control.ChartControl;
import emo.doors.CellData;
import emo.doors.DataModel;
import emo.ebeans.EList;

/**
 * Class chart holder used by the sheet program.
 */
public class ChartHolder {
    ChartControl chart;
    ChartControl control;
    Object dataPointer;
    int index;
    CellData cellData;
    int sheetIndex;
    Object chartData;
    EList chartView;
    ChartControl chartControl;
    DataSaver dataSaver;
    int chartIndex;
    Object chartKey;
    CellData sheetData;
    int encoding;
    DataModel dataSource;
    boolean active;
    Object solidObject;

    public ChartControl getChart() {
        return chart;
    }

    public ChartControl getControl() {
        return control;
    }

    public Object getDataPointer() {
        return dataPointer;
    }

    public int getIndex() {
        return index;
    }

    public CellData getCellData() {
        return cellData;
    }

    public void setDataPointer(int n) {
    }

    public void setCellData(CellData cellData) {
        this.cellData = cellData;
    }

    public void stopEdit(EditView editView) {
    }

    public void stopEdit(DrawingView drawingView) {
    }

    public void stopEdit(SheetDrawingView sheetDrawingView) {
    }

    public int getSheetIndex() {
        return sheetIndex;
    }

    public Object getChartData() {
        return chartData;
    }

    public EList getChartView() {
        return chartView;
    }

    public ChartControl getChartControl() {
        return chartControl;
    }

    public DataSaver getDataSaver() {
        return dataSaver;
    }

    public int getChartIndex() {
        return chartIndex;
    }

    public void getSaver() {
    }

    public Object getChartKey() {
        return chartKey;
    }

    public CellData getSheetData() {
        return sheetData;
    }

    public int getEncoding() {
        return encoding;
    }

    public DataModel getDataSource() {
        return dataSource;
    }

    public void setActive(boolean flag) {
        this.active = flag;
    }

    public void setSolidObject(Object objectValue) {
        this.solidObject = objectValue;
    }

    public void attachTo(CellData cellData, boolean flag) {
    }
}
