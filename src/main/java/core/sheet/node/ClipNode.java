package core.sheet.node;

import app.model.assist.AssistantInterface;
import java.util.HashMap;
import java.util.Map;

/**
 * A node of a clip: its kind and the values stored under keys.
 */
public class ClipNode implements AssistantInterface {

    private int kind;
    private final Map<Integer, Object> values = new HashMap<>();

    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public Object getValue(int key) {
        return values.get(key);
    }

    public void setValue(int key, Object value) {
        values.put(key, value);
    }
}
