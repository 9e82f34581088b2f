package app.names;

import app.model.sheet.Workbook;
import emo.interfaces.ss.ma.MValidation;

/**
 * The data validation of a workbook as scripts see it: it works on the workbook it was made for.
 */
public class ValidationPopup extends MValidation {
    private final Workbook workbook;

    public ValidationPopup(Workbook workbook) {
        this.workbook = workbook;
    }

    public Workbook getWorkbook() {
        return workbook;
    }
}
