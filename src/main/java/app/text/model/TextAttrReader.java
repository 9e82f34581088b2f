/*
 * Queries that each take a TextRef, for font style, size, name and family, colours, decoration,
 * line style and the four borders. Each one ignores its argument and returns a fixed default: 0
 * for the int queries, null for the name, family and both colours, and false for every border
 * test.
 */
package app.text.model;

import app.model.event.text.TextRef;
import java.awt.Color;

/**
 * Class text attr reader used by the sheet program.
 */
public class TextAttrReader {
    public int getFontStyle(TextRef tsheetrid) {
        return 0;
    }

    public int getDecoration(TextRef tsheetrid) {
        return 0;
    }

    public int getDiagonalFlags(TextRef tsheetrid) {
        return 0;
    }

    public String getFontName(TextRef tsheetrid) {
        return null;
    }

    public Object getFontFamily(TextRef tsheetrid) {
        return null;
    }

    public int getLineStyle(TextRef tsheetrid) {
        return 0;
    }

    public int getFontSize(TextRef tsheetrid) {
        return 0;
    }

    /**
     * Gives null, not a default colour, so a caller must check before painting with it.
     */
    public Color getTextColor(TextRef tsheetrid) {
        return null;
    }

    public int getColorIndex(TextRef tsheetrid) {
        return 0;
    }

    public Color getBackgroundColor(TextRef tsheetrid) {
        return null;
    }

    public boolean isTopBorder(TextRef tsheetrid) {
        return false;
    }

    public boolean isBottomBorder(TextRef tsheetrid) {
        return false;
    }

    public boolean isLeftBorder(TextRef tsheetrid) {
        return false;
    }

    public boolean isRightBorder(TextRef tsheetrid) {
        return false;
    }
}
