package app.text.model;

import app.model.event.text.TextRef;
import java.awt.Color;

/**
 * Class text attr reader used by the sheet program.
 */
public class TextAttrReader {
    public int getFontStyle(TextRef textRef) {
        return 0;
    }

    public int getDecoration(TextRef textRef) {
        return 0;
    }

    public int getDiagonalFlags(TextRef textRef) {
        return 0;
    }

    public String getFontName(TextRef textRef) {
        return null;
    }

    public Object getFontFamily(TextRef textRef) {
        return null;
    }

    public int getLineStyle(TextRef textRef) {
        return 0;
    }

    public int getFontSize(TextRef textRef) {
        return 0;
    }

    public Color getTextColor(TextRef textRef) {
        return null;
    }

    public int getColorIndex(TextRef textRef) {
        return 0;
    }

    public Color getBackgroundColor(TextRef textRef) {
        return null;
    }

    public int isTopBorder(TextRef textRef) {
        return 0;
    }

    public int isBottomBorder(TextRef textRef) {
        return 0;
    }

    public int isLeftBorder(TextRef textRef) {
        return 0;
    }

    public int isRightBorder(TextRef textRef) {
        return 0;
    }
}
