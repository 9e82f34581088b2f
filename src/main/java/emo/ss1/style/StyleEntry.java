package emo.ss1.style;

/**
 * The style entry of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class StyleEntry implements b.core.sheet.CellStyle {
    private int base;
    private int shade;
    private byte align;
    private byte verticalAlign;
    public StyleEntry(int a0, byte a1, byte a2, int a3) {
        this.base = a0;
        this.align = a1;
        this.verticalAlign = a2;
        this.shade = a3;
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
