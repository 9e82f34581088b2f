package app.formula;

import app.model.sheet.SheetModel;
import emo.doors.DocumentModel;

/**
 * Class formula environment used by the sheet program.
 */
public class FormulaEnvironment {
    public SheetModel getSheet(DocumentModel dm) {
        return null;
    }
}
