package app.sheet.cell.links;

/**
 * RegionData of the sheet (app.sheet.cell.links).
 */
public interface RegionData {

}
