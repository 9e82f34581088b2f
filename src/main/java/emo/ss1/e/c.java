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
    private CellValue[] tokens;
    private int type;
    private String text;
    private Object area;
    private final Map<Object, Boolean> flagByKey = new HashMap<>();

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
        Boolean value = flagByKey.get(Arrays.asList((Object) n));
        return value == null ? false : value;
    }

    public void setFlag(boolean flag, int n) {
    }

    public String getText() {
        return text;
    }

    public Object getArea() {
        return area;
    }

    /** Records the answer {@link #hasFlag} gives for these arguments. */
    public void putFlag(int n, boolean flag) {
        flagByKey.put(Arrays.asList((Object) n), flag);
    }
}
