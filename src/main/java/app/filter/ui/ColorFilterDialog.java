package app.filter.ui;

/**
 * Class color filter dialog used by the sheet program.
 */
public class ColorFilterDialog {
}
