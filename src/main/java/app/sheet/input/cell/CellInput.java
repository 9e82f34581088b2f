package app.sheet.input.cell;

/**
 * CellInput of the sheet (app.sheet.input.cell).
 */
public class CellInput {
    public Object textField;

    public void commit() {
    }
}
