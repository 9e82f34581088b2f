package app.dialog;

import java.util.HashMap;
import java.util.Map;

/**
 * The data of a small built dialog: its kind and layout numbers, and the values of its controls
 * by control id (texts, numbers, flags).
 */
public class DialogData {

    private final int kind;
    private final int style;
    private final int controls;
    private final Map<Integer, Object> values = new HashMap<>();

    public DialogData(int kind, int style, int controls) {
        this.kind = kind;
        this.style = style;
        this.controls = controls;
    }

    public int getKind() {
        return kind;
    }

    public int getStyle() {
        return style;
    }

    public int getControlCount() {
        return controls;
    }

    public void setValue(int id, Object value) {
        values.put(id, value);
    }

    public void setInt(int id, int value) {
        values.put(id, value);
    }

    public Object getValue(int id) {
        return values.get(id);
    }

    public int getInt(int id) {
        Object v = values.get(id);
        return v instanceof Number ? ((Number) v).intValue() : 0;
    }
}
