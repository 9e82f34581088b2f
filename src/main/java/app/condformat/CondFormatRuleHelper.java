package app.condformat;

import app.model.sheet.Workbook;
import app.ss.dialog.condformat.RegionData;

/**
 * Starts the conditional-sum wizard (Tools, Conditional Sum Wizard) on a workbook: RegionData
 * checks the active sheet's selection, grows a single cell to its data region and opens the
 * wizard (FillTask) over it.
 */
public class CondFormatRuleHelper {

    private final RegionData regionData;

    public CondFormatRuleHelper(Workbook book) {
        regionData = new RegionData(book);
    }

    /** The wizard's state. */
    public RegionData getRegionData() {
        return regionData;
    }
}
