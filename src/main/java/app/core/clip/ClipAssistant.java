package app.core.clip;

/**
 * Clip assistant.
 */
public class ClipAssistant {

    public Object getValue(int i) {
        return null;
    }

    public Object[] getValueAt(int i, int i2) {
        return null;
    }

    public boolean isEnabled(int i) {
        return false;
    }
}
