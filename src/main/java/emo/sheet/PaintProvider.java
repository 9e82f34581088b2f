package emo.sheet;

import b.data.CellFormat;

/**
 * The class type of PaintProvider.
 */
public class PaintProvider {
    public CellFormat getFormat(int n) {
        return null;
    }
}
