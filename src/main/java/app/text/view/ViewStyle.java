package app.text.view;

import app.doors.obj.FormatCondition;
import app.doors.obj.FormatConditions;

/** The style of a document view's text: its format conditions and its font size. */
public class ViewStyle extends FormatConditions {
    private float fontSize = 11f;

    public ViewStyle() {
        super((FormatCondition[]) null);
    }

    public float getFontSize() {
        return fontSize;
    }

    public void setFontSize(float fontSize) {
        this.fontSize = fontSize;
    }
}
