package emo.ss1.style;

/**
 * The style entry of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class StyleEntry {
    private int base;
    private int shade;
    public StyleEntry(int a0, byte a1, byte a2, int a3) {
        this.base = a0;
        this.shade = a3;
    }
}
