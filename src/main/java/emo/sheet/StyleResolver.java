package emo.sheet;

import app.style.CellStyle;
import app.model.sheet.StyleTable;

/**
 * The style table as the layout code uses it to resolve a style index against a style.
 */
public interface StyleResolver extends StyleTable {

    CellStyle resolveStyle(int index, CellStyle style);
}
