package emo.sheet;

import app.style.CellStyle;
import app.model.sheet.StyleTable;

/**
 * The style table as the paste and format code uses it: format references applied, base indexes,
 * styles derived, found and replaced by index.
 */
public interface StyleRegistry extends StyleTable {

    int applyFormatRef(int styleIndex, short formatRef);

    int getBaseIndex(int index);

    int deriveStyle(int base, CellStyle style);

    int deriveStyle(int base, int over);

    int indexOf(int index);

    int resolveStyleIndex(int styleIndex);

    void replaceStyle(int index, CellStyle style);
}
