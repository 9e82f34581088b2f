package app.sheet.ui.view;

/**
 * ViewOptions of the sheet (app.sheet.ui.view).
 */
public class ViewOptions {
    public static final int SHOW_FORMULAS = 1;
    public static final int SHOW_GRIDLINES = 2;

    /** Whether the cells' sheet offset is applied when they are painted. */
    private boolean offsetEnabled = true;
    /** How objects are shown: 0 all, 1 placeholders, 2 hidden. */
    private int objectDisplayMode;
    /** Whether formulas are shown as their text instead of their results. */
    private boolean rawValues;

    /** Whether references are shown and read in R1C1 style: the application's setting. */
    public boolean isR1C1Style() {
        return emo.system.AppContext.isR1C1Mode();
    }

    public boolean isOffsetEnabled() {
        return offsetEnabled;
    }

    public void setOffsetEnabled(boolean offsetEnabled) {
        this.offsetEnabled = offsetEnabled;
    }

    public int getObjectDisplayMode() {
        return objectDisplayMode;
    }

    public void setObjectDisplayMode(int objectDisplayMode) {
        this.objectDisplayMode = objectDisplayMode;
    }

    public boolean isRawValues() {
        return rawValues;
    }

    public void setRawValues(boolean rawValues) {
        this.rawValues = rawValues;
    }
}
