package app.ss.dialog.condformat;

import app.input.SheetView;

/**
 * Class fill task used by the sheet program.
 */
public class FillTask {
    SheetView sheetView;
    RegionData regionData;

    public FillTask() {
    }

    public FillTask(Object objectValue, SheetView sheetView, Object sheet, RegionData regionData) {
        this.sheetView = sheetView;
        this.regionData = regionData;
    }
}
