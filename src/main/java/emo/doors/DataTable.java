package emo.doors;

/**
 * The class type of DataTable.
 */
public class DataTable {
    private int id;

    public boolean getCell(int n1, int n2) {
        return false;
    }

    public int getValue(int n1, int n2) {
        return 0;
    }

    public void setInt(int n1, int n2, int n3) {
    }

    public Object getValueAt(int n) {
        return null;
    }

    public void setValue(int n, Object value) {
    }

    public int getId() {
        return id;
    }

    public Object getCache(int n1, int n2) {
        return null;
    }

    public void setCell(int n1, int n2, Object value) {
    }
}
