package emo.sheet;

import app.style.CellStyle;
import app.model.sheet.StyleTable;

/**
 * The style table as the sheet code uses it beyond {@link StyleTable}: names of styles, styles derived,
 * stripped or merged by index, and the cached heights of cell contents in a style.
 */
public interface SheetStyleTable extends StyleTable {

    void storeName(String oldName, String newName);

    boolean flush(boolean prompt);

    boolean containsName(String name);

    int deriveStyle(int base, CellStyle style);

    int deriveStyle(int base, int over);

    int stripStyle(int index, short mask);

    int mergeStyle(int base, int over);

    int mergeStyle(int base, int over, short mask);

    int getContentStyleHeight(Object value, int styleIndex, int width);

    void putContentStyleHeight(Cell cell, int width, int height);
}
