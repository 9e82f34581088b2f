package emo.chart.dialog.wizard;

import app.layout.ChartHolder;
import app.model.sheet.SheetModel;
import emo.chart.control.ChartControl;
import emo.doors.CellRange;

import java.util.Vector;

/**
 * Stand-in for the chart renderer, which this program lacks: the wizard helper places a chart on
 * a sheet and keeps its data range, type and subtype as given; drawing is a plain empty frame.
 */
public class WizardHelper {
    /** Gives the chart the type and subtype (as the chart type menu numbers them). */
    public static void applyChartType(ChartControl chartControl, int type, int subtype) {
        if (chartControl != null) {
            chartControl.setChartType(type, subtype);
        }
    }

    /** Puts a chart of the type and subtype, over the sheet's selected cells, at its active cell. */
    public static void insertChart(SheetModel sheetModel, int type, int subtype) {
        placeChart(sheetModel, type, subtype, rangeText(sheetModel), null);
    }

    public static void registerChart(SheetModel source, SheetModel target, int index) {
    }

    /**
     * Places a new chart at the active cell of the sheet, showing range (its reference text), of
     * the type and subtype; returns the chart. The change placing it goes into undo, when given.
     */
    static ChartControl placeChart(SheetModel sheet, int type, int subtype, String range, emo.doors.undo.ChangeList undo) {
        ChartControl chart = new ChartControl(sheet, 0);
        // the holder of a chart on a sheet is the chart object the book's chart lookups take
        ChartHolder holder = new app.book.data.ClipItemHolder();
        holder.setChartModel(chart);
        chart.setHolder(holder);
        chart.setDataRange(range);
        chart.setChartType(type, subtype);
        // the chart's data lives with the sheet's cells, and it is shown on the sheet's view
        emo.doors.CellData data = sheet.getCellData();
        if (data != null) {
            int pointer = data.addRecord(new Object[] {range});
            data.setObject(pointer, 0, holder);
            chart.dataPointer = pointer;
            holder.setDataPointer(pointer);
        }
        chart.setCellData(data);
        holder.setCellData(data);
        Object view = sheet.getWorkbook() == null || sheet.getWorkbook().getApplication() == null ? null
                : sheet.getWorkbook().getApplication().getActiveView();
        if (view instanceof app.input.SheetView && ((app.input.SheetView) view).getSheet() == sheet) {
            ((app.input.SheetView) view).add(chart);
        }
        emo.doors.undo.Change placed = sheet.setCellObject(sheet.getActiveRow(), sheet.getActiveColumn(), 1, 1, holder, 0);
        if (undo != null) {
            undo.add(placed);
        }
        if (sheet.getWorkbook() != null) {
            sheet.getWorkbook().setModified(true);
        }
        return chart;
    }

    /** The sheet's first selected range as an absolute reference ($A$1:$C$5), or null. */
    static String rangeText(SheetModel sheet) {
        Vector ranges = sheet.getSelectedRanges();
        if (ranges == null || ranges.isEmpty() || !(ranges.get(0) instanceof CellRange)) {
            return null;
        }
        CellRange r = (CellRange) ranges.get(0);
        String start = "$" + column(r.getStartColumn()) + "$" + (r.getStartRow() + 1);
        if (r.getStartRow() == r.getEndRow() && r.getStartColumn() == r.getEndColumn()) {
            return start;
        }
        return start + ":$" + column(r.getEndColumn()) + "$" + (r.getEndRow() + 1);
    }

    private static String column(int col) {
        StringBuilder sb = new StringBuilder();
        for (int c = col + 1; c > 0; c = (c - 1) / 26) {
            sb.insert(0, (char) ('A' + (c - 1) % 26));
        }
        return sb.toString();
    }
}
