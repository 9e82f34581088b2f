package core.doc.engine.record;

import java.util.HashMap;
import java.util.Map;

/**
 * Settings of a document: file versions and automatic formatting switches.
 */
public class DocumentSettings {

    /** The file format version the document was saved with, by kind (0 = the workbook). */
    private final Map<Integer, Integer> versions = new HashMap<>();
    private boolean autoFormat = true;
    private boolean autoStyle = true;

    /** How many file versions are recorded; 0 for a book never loaded from a file. */
    public int getCount() {
        return versions.size();
    }

    public int getVersion(int kind) {
        Integer v = versions.get(kind);
        return v == null ? CURRENT_VERSION : v;
    }

    public void setVersion(int kind, int version) {
        versions.put(kind, version);
    }

    private boolean enabled;

    /** Whether the document's own edit settings apply (set by the settings dialog). */
    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isAutoFormatEnabled() {
        return autoFormat;
    }

    public void setAutoFormatEnabled(boolean on) {
        this.autoFormat = on;
    }

    public boolean isAutoStyleEnabled() {
        return autoStyle;
    }

    public void setAutoStyleEnabled(boolean on) {
        this.autoStyle = on;
    }

    /** The version written by this program. */
    public static final int CURRENT_VERSION = 39;
}
