package emo.sheet;

import app.model.sheet.StyleTable;

/**
 * The style table as the format-group code uses it: groups of styles, regions of styles compared
 * and indexes remapped to a group.
 */
public interface StyleTableExt extends StyleTable {

    int getFormatGroup(int index);

    int compareStyleRegions(int start1, int end1, int start2, int end2);

    int getStyleGroup(int index);

    int remapIndex(int index, int group);

    /** The style index a found series index stands for (-1 stays -1). */
    int toStyleIndex(int index);
}
