package app.datasource;

/**
 * Column def.
 */
public class ColumnDef {

    private boolean key;
    private int type;
    private String fullName;
    private String quotedName;
    private boolean required;
    private int length;
    private String table;
    private int column;
    private boolean selected;

    public boolean isKey() {
        return key;
    }

    public int getType() {
        return type;
    }

    public String getFullName() {
        return fullName;
    }

    public String getQuotedName() {
        return quotedName;
    }

    public boolean isRequired() {
        return required;
    }

    public int getLength() {
        return length;
    }

    public String getTable() {
        return table;
    }

    public int getColumn() {
        return column;
    }

    public void setSelected(boolean flag) {
        this.selected = flag;
    }
}
