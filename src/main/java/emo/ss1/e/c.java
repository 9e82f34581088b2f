package emo.ss1.e;

import emo.doors.value.CellValue;

/**
 * The class type of c.
 */
public class c {
    public Object row;
    public Object column;
    private CellValue[] tokens;
    private int type;
    private String text;
    private Object area;

    public CellValue[] getTokens() {
        return tokens;
    }

    public boolean sameTokens(CellValue[] cellValues) {
        return false;
    }

    public int getType() {
        return type;
    }

    public boolean hasFlag(int n) {
        return false;
    }

    public void setFlag(boolean flag, int n) {
    }

    public String getText() {
        return text;
    }

    public Object getArea() {
        return area;
    }
}
