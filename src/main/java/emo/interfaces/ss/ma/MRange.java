package emo.interfaces.ss.ma;

import java.util.Vector;

/**
 * The m range class as the scripting and drawing layers see it; it keeps the values it is given.
 */
public class MRange {
    private int row;
    private int column;
    private Vector areas = new Vector();

    public int getRow() {
        return row;
    }

    public int getColumn() {
        return column;
    }

    public Vector getAreas() {
        return areas;
    }
}
