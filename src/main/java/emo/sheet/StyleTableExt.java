package emo.sheet;

import app.style.CellStyle;

/**
 * The class type of StyleTableExt.
 */
public class StyleTableExt {
    public int getFormatGroup(int n) {
        return 0;
    }

    public int compareStyleRegions(int n1, int n2, int n3, int n4) {
        return 0;
    }

    public CellStyle getStyle(int n) {
        return null;
    }
}
