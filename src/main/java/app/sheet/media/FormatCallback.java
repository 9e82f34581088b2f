package app.sheet.media;

/**
 * FormatCallback of the sheet (app.sheet.media).
 */
public interface FormatCallback {

}
