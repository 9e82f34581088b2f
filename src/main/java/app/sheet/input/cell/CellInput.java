package app.sheet.input.cell;

/**
 * CellInput of the sheet (app.sheet.input.cell).
 */
public class CellInput {
    public app.formula.ui.CellTextField textField;

    public void commit() {
    }
}
