package emo.file.io.newbook;

/**
 * The class type of NewDialog.
 */
public class NewDialog {
}
