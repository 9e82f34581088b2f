package app.sheet.edit;

/**
 * ConditionalFormat of the sheet (app.sheet.edit).
 */
public class ConditionalFormat {
    private int style;

    public int getStyle() {
        return style;
    }
}
