package emo.interfaces.graphics;

/**
 * The class type of IToolbarInfo.
 */
public class IToolbarInfo {
    private boolean sheetChart;

    public void setSheetChart(boolean flag) {
        this.sheetChart = flag;
    }
}
