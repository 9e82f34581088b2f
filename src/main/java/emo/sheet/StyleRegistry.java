package emo.sheet;

import app.style.CellStyle;

/**
 * The class type of StyleRegistry.
 */
public class StyleRegistry {
    public void applyFormatRef(int n, short s) {
    }

    public Object resolveStyleIndex(int n) {
        return null;
    }

    public int getBaseIndex(int n) {
        return 0;
    }

    public int deriveStyle(int n1, int n2) {
        return 0;
    }

    public int indexOf(int n) {
        return 0;
    }

    public void replaceStyle(int n, CellStyle cellStyle) {
    }
}
