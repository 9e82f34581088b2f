/*
 * A mutable holder of one int style id, zero until setStyleId assigns one.
 */
package app.sheet.ops.validation;

/**
 * ValidationItem of the sheet (app.sheet.ops.validation).
 */
public class ValidationItem {
    private int styleId;

    public int getStyleId() {
        return styleId;
    }

    public void setStyleId(int p0) {
        this.styleId = p0;
    }
}
