package app.text.model;

import app.model.text.attr.TextAttributes;

/**
 * Class attribute helper used by the sheet program.
 */
public class AttributeHelper {
    public int getFontSize(TextAttributes textAttributes) {
        return 0;
    }

    public void setFontSize(TextAttributes textAttributes, float f) {
    }

    public void setBold(TextAttributes textAttributes, boolean flag) {
    }

    public String getAsianFontName(TextAttributes textAttributes) {
        return null;
    }

    public String getLatinFontName(TextAttributes textAttributes) {
        return null;
    }
}
