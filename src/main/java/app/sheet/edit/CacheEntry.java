package app.sheet.edit;

import java.util.ArrayList;

/**
 * CacheEntry of the sheet (app.sheet.edit).
 */
public interface CacheEntry {
    boolean dirty = false;
    int sheet = 2;
    ArrayList[][][] grid = null;
}
