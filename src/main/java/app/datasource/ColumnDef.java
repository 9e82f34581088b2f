package app.datasource;

/**
 * A column of a database table as a query sees it: table and column name, SQL type and length,
 * whether it is part of the key or required, and whether the user selected it.
 */
public class ColumnDef {

    private final String table;
    private final String column;
    private final int type;
    private final int length;
    private final boolean key;
    private final boolean required;
    private boolean selected;

    public ColumnDef(String table, String column, int type, int length, boolean key, boolean required) {
        this.table = table;
        this.column = column;
        this.type = type;
        this.length = length;
        this.key = key;
        this.required = required;
    }

    public String getTable() {
        return table;
    }

    public String getColumn() {
        return column;
    }

    /** "table"."column", as DbSheetUpdater splits it into table and column. */
    public String getFullName() {
        return table == null || table.isEmpty() ? getQuotedName()
                : "\"" + table.replace("\"", "\"\"") + "\"." + getQuotedName();
    }

    /** The column name quoted for SQL. */
    public String getQuotedName() {
        return "\"" + column.replace("\"", "\"\"") + "\"";
    }

    /** The java.sql.Types code of the column. */
    public int getType() {
        return type;
    }

    public int getLength() {
        return length;
    }

    public boolean isKey() {
        return key;
    }

    public boolean isRequired() {
        return required;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
