package app.sheet.validation;

/**
 * ClipPasteHelper of the sheet (app.sheet.validation).
 */
public class ClipPasteHelper {

}
