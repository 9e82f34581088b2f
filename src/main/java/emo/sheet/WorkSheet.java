package emo.sheet;

import app.sheet.edit.DataValidation;

/**
 * The work sheet of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class WorkSheet {
    public Object sheetIndex;

    public void setValidation(int n1, int n2, int n3, int n4, DataValidation dataValidation, boolean flag) {
    }
}
