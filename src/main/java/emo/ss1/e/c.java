package emo.ss1.e;

import emo.doors.value.CellValue;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Part c of emo.ss1.e: it keeps the values it is given.
 */
public class c {
    public Object row;
    public Object column;
    private Object[] tokens;
    private int type;
    private String text;
    private Object area;
    private final Map<Object, Boolean> flagByKey = new HashMap<>();

    public Object[] getTokens() {
        return tokens;
    }

    public boolean sameTokens(CellValue[] cellValues) {
        return false;
    }

    public int getType() {
        return type;
    }

    public boolean hasFlag(int n) {
        Boolean found = flagByKey.get(Arrays.asList((Object) n));
        return found == null ? false : found;
    }

    public void setFlag(boolean flag, int n) {
    }

    /** The text of the cell (the name the CSV writer uses). */
    public String text() {
        return getText();
    }

    public String getText() {
        return text;
    }

    public Object getArea() {
        return area;
    }

    public void setTokens(Object[] objects) {
        this.tokens = objects;
    }

    public void setText(String text) {
        this.text = text;
    }

    /** Records the answer {@link #hasFlag} gives for these arguments. */
    public void putFlag(int n, boolean flag) {
        flagByKey.put(Arrays.asList((Object) n), flag);
    }
}
