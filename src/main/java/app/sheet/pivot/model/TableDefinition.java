package app.sheet.pivot.model;

/**
 * TableDefinition of the sheet (app.sheet.pivot.model).
 */
public class TableDefinition {
    private String name;
    /** The header names of the table's columns, in order. */
    private final java.util.List<String> columns = new java.util.ArrayList<>();

    public TableDefinition() {
    }

    public TableDefinition(String name, java.util.List<String> columns) {
        this.name = name;
        this.columns.addAll(columns);
    }

    public java.util.List<String> getColumns() {
        return columns;
    }

    public String getName() {
        return name;
    }
}
