package emo.ss1.style;

/**
 * The style entry of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class StyleEntry implements b.core.sheet.CellStyle {
    private int base;
    private int shade;
    private byte align;
    private byte verticalAlign;
    public StyleEntry(int base, byte align, byte verticalAlign, int shade) {
        this.base = base;
        this.align = align;
        this.verticalAlign = verticalAlign;
        this.shade = shade;
    }

    public int getBase() {
        return base;
    }

    public int getAlign() {
        return align;
    }

    public int getVerticalAlign() {
        return verticalAlign;
    }

    public int getShade() {
        return shade;
    }
}
