package app.sheet.formula.token;

import emo.doors.value.CellValue;

/**
 * AttributeCell of the sheet (app.sheet.formula.token).
 */
public class AttributeCell extends CellValue {

}
