package app.sheet.dialog.camera;

/**
 * InsertCameraDialog of the sheet (app.sheet.dialog.camera).
 */
public class InsertCameraDialog {

}
