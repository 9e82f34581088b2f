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

    private int limit;

    /** The display limit set for the document (scripts read it); 0 when none was set. */
    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    /** Makes these the settings of the document (kept as its "settings" attribute). */
    public void applyTo(emo.doors.DocumentModel document) {
        if (document != null) {
            document.setAttribute("settings", this);
        }
    }

    /** The version written by this program. */
    public static final int CURRENT_VERSION = 39;
}
