package emo.doors;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The document registry of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class DocumentRegistry {
    private String activeName;
    private final Map<Object, Object> documentByKey = new HashMap<>();

    public Object getDocument(String text) {
        return documentByKey.get(Arrays.asList((Object) text));
    }

    public String getActiveName() {
        return activeName;
    }

    /** Records the answer {@link #getDocument} gives for these arguments. */
    public void putDocument(String text, Object value) {
        documentByKey.put(Arrays.asList((Object) text), value);
    }
}
