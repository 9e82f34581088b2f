package app.text.view;

import java.util.Vector;

/** The areas of an editor's text (area 1 is the selection area), by number; null where none. */
public class TextAreas extends Vector<Object> {
    private static final long serialVersionUID = 1L;

    public boolean hasArea(int n) {
        return n >= 0 && n < size() && get(n) != null;
    }

    public Object getArea(int n) {
        return hasArea(n) ? get(n) : null;
    }

    public void setArea(int n, Object area) {
        if (size() <= n) {
            setSize(n + 1);
        }
        set(n, area);
    }
}
