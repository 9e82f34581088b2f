package app.sheet.edit;

import app.model.sheet.SheetModel;

import java.util.ArrayList;

/**
 * One sheet's entry in DoorCache: the sheet, its grid of door lists and whether the grid must be
 * rebuilt before it is used again.
 */
public class CacheEntry {
    public SheetModel sheet;
    public ArrayList[][][] grid;
    public boolean dirty;

    public CacheEntry(SheetModel sheet, ArrayList[][][] grid) {
        this.sheet = sheet;
        this.grid = grid;
    }
}
