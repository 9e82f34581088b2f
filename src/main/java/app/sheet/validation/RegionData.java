package app.sheet.validation;

/**
 * RegionData of the sheet (app.sheet.validation).
 */
public interface RegionData {

}
