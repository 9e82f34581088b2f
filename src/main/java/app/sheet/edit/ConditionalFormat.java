package app.sheet.edit;

/**
 * ConditionalFormat of the sheet (app.sheet.edit).
 */
public class ConditionalFormat {
    /** The conditions of the format and the styles they give. */
    private app.doors.obj.FormatConditions style = new app.doors.obj.FormatConditions((app.doors.obj.FormatCondition[]) null);

    public app.doors.obj.FormatConditions getStyle() {
        return style;
    }

    public void setStyle(app.doors.obj.FormatConditions style) {
        this.style = style;
    }
}
