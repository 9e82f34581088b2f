package app.condformat;

import app.model.sheet.Workbook;

/**
 * Cond format rule helper.
 */
public class CondFormatRuleHelper {

    private Workbook workbook;

    public CondFormatRuleHelper(Workbook workbook) {
        this.workbook = workbook;
    }
}
