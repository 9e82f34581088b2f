package emo.doors;

/**
 * The color index of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class ColorIndex {

    /**
     * The fill color of style styleIdx of palette from, as it is written into palette to; def when
     * the style is not there. attr names the attribute mapped (the fill color).
     */
    public static int mapColorIndex(app.model.sheet.StyleTable from, app.model.sheet.StyleTable to, int attr, int styleIdx, int def) {
        app.style.CellStyle style = from == null ? null : from.getStyle(styleIdx);
        return style == null ? def : style.getFillColor();
    }
}
