package app.sheet.dialog.camera;

/**
 * FormatCameraDialog of the sheet (app.sheet.dialog.camera).
 */
public class FormatCameraDialog {

}
