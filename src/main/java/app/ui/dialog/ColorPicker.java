package app.ui.dialog;

/**
 * Class color picker used by the sheet program.
 */
public class ColorPicker {
}
