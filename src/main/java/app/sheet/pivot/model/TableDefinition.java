package app.sheet.pivot.model;

/**
 * TableDefinition of the sheet (app.sheet.pivot.model).
 */
public class TableDefinition {
    private String name;

    public String getName() {
        return name;
    }
}
