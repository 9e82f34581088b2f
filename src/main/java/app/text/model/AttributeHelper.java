/*
 * Instance methods taking a TextAttributes set; as written, getFontSize returns 0, the two
 * font-name getters return null, and setFontSize and setBold leave the attributes as they were.
 */
package app.text.model;

import app.model.text.attr.TextAttributes;

/**
 * Class attribute helper used by the sheet program.
 */
public class AttributeHelper {
    public int getFontSize(TextAttributes attributes) {
        return 0;
    }

    public void setFontSize(TextAttributes attributes, float f) {
    }

    public void setBold(TextAttributes attributes, boolean flag) {
    }

    public String getAsianFontName(TextAttributes attributes) {
        return null;
    }

    public String getLatinFontName(TextAttributes attributes) {
        return null;
    }
}
