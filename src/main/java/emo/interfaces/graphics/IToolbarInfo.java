package emo.interfaces.graphics;

/**
 * The i toolbar info class as the scripting and drawing layers see it; it keeps the values it is
 * given.
 */
public class IToolbarInfo {
    private boolean sheetChart;

    public void setSheetChart(boolean flag) {
        this.sheetChart = flag;
    }
}
