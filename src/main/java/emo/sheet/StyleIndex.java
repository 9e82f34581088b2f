package emo.sheet;

import app.style.CellStyle;
import app.model.sheet.StyleTable;

/**
 * The style table as the border and shortcut code uses it: the border part of a style index, styles
 * with a border put on, and shortcut styles applied or resolved.
 */
public interface StyleIndex extends StyleTable {

    int getBorderKey(CellStyle style);

    int getBorderIndex(int styleIndex);

    int compareBorders(int a, int b, int sideA, int sideB);

    int getBorderPart(int borderIndex, int side);

    int withBorder(int styleIndex, int borderPart);

    int applyShortcut(int styleIndex, int styleId, short shortcut);

    int resolveShortcut(int styleIndex, short shortcut);
}
