package app.core.clip;

import app.core.text.model.QueryNode;

import java.util.HashMap;
import java.util.Map;

/**
 * What a copy of text cells carries besides the text: values by key (style ids, the source
 * document's id, flags), values by key and index (sub-assistants of grouped objects), and the
 * switched-on features.
 */
public class ClipAssistant extends QueryNode implements app.model.assist.AssistantInterface {

    /** The key of the copied text, which the paste inserts (toString). */
    public static final int TEXT = -1;

    private final Map<Integer, Object> values = new HashMap<>();
    private final Map<Long, Object> indexed = new HashMap<>();
    private long enabled = -1L;

    public ClipAssistant() {
    }

    public Object getValue(int key) {
        return values.get(key);
    }

    public void setValue(int key, Object value) {
        values.put(key, value);
    }

    public Object getValueAt(int key, int index) {
        return indexed.get(((long) key << 32) | (index & 0xffffffffL));
    }

    public void setValueAt(int key, int index, Object value) {
        indexed.put(((long) key << 32) | (index & 0xffffffffL), value);
    }

    /** True when feature {@code bit} (0..63) is on; all are on until switched off. */
    public boolean isEnabled(int bit) {
        return (enabled & (1L << bit)) != 0;
    }

    /** The copied text (value TEXT), as TextDocument.pasteInto inserts it; empty when none was set. */
    @Override
    public String toString() {
        Object text = values.get(TEXT);
        return text == null ? "" : text.toString();
    }

    public void setEnabled(int bit, boolean on) {
        enabled = on ? enabled | (1L << bit) : enabled & ~(1L << bit);
    }
}
