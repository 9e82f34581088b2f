package app.layout;

import app.chart.store.DataSaver;
import base.chart.io.ChartSaver;
import base.shape.EditView;
import emo.chart.control.ChartControl;
import emo.doors.CellData;
import emo.doors.DataModel;
import emo.ebeans.EList;
import java.awt.Dimension;

/**
 * Class chart holder used by the sheet program.
 */
public class ChartHolder extends app.model.object.ObjectValue implements base.io.save.SavableData, emo.interfaces.graphics.SolidContentInterface, app.model.sheet.ChartCellContent {
    ChartControl chart;
    ChartControl control;
    int dataPointer;
    int index;
    CellData cellData;
    int sheetIndex;
    Object chartData;
    EList chartView;
    ChartControl chartControl;
    DataSaver dataSaver;
    int chartIndex;
    ChartSaver saver;
    Object chartKey;
    CellData sheetData;
    int encoding;
    DataModel dataSource;
    int chartId;
    Dimension size;
    int objectId;
    int chartWidth;
    int chartHeight;
    ChartControl chartModel;
    boolean active;
    Object solidObject;

    public ChartControl getChart() {
        return chart != null ? chart : chartModel;
    }

    public ChartControl getControl() {
        return control != null ? control : chartModel;
    }

    public int getDataPointer() {
        return dataPointer;
    }

    public int getIndex() {
        return index;
    }

    /**
     * A copy of the holder for another sheet content: to is the target sheet's cell data or its
     * index, toIndex the holder's index there (-1 keeps it).
     */
    public Object clone(Object from, int fromIndex, Object to, int toIndex, int flags) {
        ChartHolder copy = (ChartHolder) clone();
        if (to instanceof CellData) {
            copy.cellData = (CellData) to;
        } else if (to instanceof Integer) {
            copy.sheetIndex = (Integer) to;
        }
        if (toIndex >= 0) {
            copy.index = toIndex;
        }
        return copy;
    }

    public CellData getCellData() {
        return cellData;
    }

    public void setDataPointer(int pointer) {
        this.dataPointer = pointer;
    }

    public void setCellData(CellData dataSource) {
        this.cellData = dataSource;
    }

    /** Ends the edit of the chart shown in a view: its control is no longer active. */
    public void stopEdit(EditView view) {
        if (chartModel != null) {
            chartModel.setActiveState(0);
        }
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

    public void setChartIndex(int chartIndex) {
        this.chartIndex = chartIndex;
    }

    public ChartSaver getSaver() {
        return saver;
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

    /** Floated above the sheet: the holder has its drawing object (none once it is in a cell). */
    public boolean isFloating() {
        return solidObject instanceof emo.interfaces.graphics.ISolidObject;
    }

    public emo.interfaces.graphics.ISolidObject getSolidObject() {
        return isFloating() ? (emo.interfaces.graphics.ISolidObject) solidObject : null;
    }

    /**
     * What the cell that holds this chart keeps once the chart leaves it: rest, the cell's other
     * content (null for none); the chart itself is dropped from the cell.
     */
    public Object resolve(Object rest) {
        return rest;
    }

    public void attachTo(CellData dataSource, boolean flag) {
    }

    public int getChartId() {
        return chartId;
    }

    public Dimension getSize() {
        return size;
    }

    public int getObjectId() {
        return objectId;
    }

    /** The width of the chart: that of its size when it has one. */
    public int getChartWidth() {
        return size != null ? size.width : chartWidth;
    }

    public int getChartHeight() {
        return size != null ? size.height : chartHeight;
    }

    public ChartControl getChartModel() {
        return chartModel;
    }

    /** The chart control that shows this chart while it is edited. */
    public void setChartModel(ChartControl chartModel) {
        this.chartModel = chartModel;
        if (chartModel != null) {
            chartModel.setHolder(this);
        }
    }

    /**
     * Saves the chart's data: the stand-in chart keeps its type, subtype and range on its control,
     * so saving records where that data now lives (owner, the cell data, and key, its pointer).
     */
    public void justSave(Object storage, Object owner, Object key, int offset, boolean compress, int flags) {
        if (owner instanceof CellData) {
            this.cellData = (CellData) owner;
        }
        if (key instanceof Integer) {
            this.dataPointer = (Integer) key;
        }
    }

    public void releaseCache() {
    }

    /** The chart shown in the given edit mode: the stand-in has one chart for every mode. */
    public ChartControl getChartForMode(int editMode) {
        return getChart();
    }

    public void beginEdit(Object editView, int x, int y, int chartWidth, int chartHeight, double d, float f) {
    }

    /** Edit Chart on the chart a cell holds (ChartMenuActions 554): the chart opens for editing. */
    public void openEditor() {
        emo.chart.control.ChartFactory.editChart(getChart());
    }

    /** The chart's size. */
    public int getWidth() {
        return getChartWidth();
    }

    public int getHeight() {
        return getChartHeight();
    }

    // the members of a print page's cell content, which a chart in a cell has no part in
    public int getStartRow() {
        return 0;
    }

    public int getEndRow() {
        return 0;
    }

    public void setStartRow(int startRow) {
    }

    public void setEndRow(int endRow) {
    }

    public void setSheetIndex(int sheetIndex) {
        this.sheetIndex = sheetIndex;
    }

    public void setSourceLink(emo.system.link.model.LinkBase sourceLink) {
    }

    public void setSelectable(boolean value) {
    }

    public void setTopSpacing(float value) {
    }

    public void setSimpleMode(boolean simpleMode) {
    }

    public void setTopBorder(int value) {
    }

    public void setBottomBorder(int value) {
    }

    public void setContent(char[][] content) {
    }

    public void setLocked(boolean locked) {
    }

    public void dispose() {
    }

    public void relink(emo.system.AppContext context, String linkName) {
    }
}
