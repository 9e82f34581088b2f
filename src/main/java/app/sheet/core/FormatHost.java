package app.sheet.core;

/**
 * FormatHost of the sheet (app.sheet.core).
 */
public interface FormatHost {

}
