package app.chart.formula.link;

import app.model.sheet.Formula;
import app.model.sheet.SheetModel;

/**
 * Formula links.
 */
public class FormulaLinks {

    public static String getLinkAddress(Formula formula, SheetModel sheetModel, int i, int i2) {
        return null;
    }
}
