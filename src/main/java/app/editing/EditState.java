package app.editing;

/**
 * Class edit state used by the sheet program.
 */
public class EditState {
    static boolean textEditing;

    public static boolean isTextEditing() {
        return textEditing;
    }

    public static boolean canPaintFormat(Object mainControl) {
        return false;
    }
}
