package app.text.edit;

/**
 * Class editor refresher used by the sheet program.
 */
public class EditorRefresher {
    public static void refreshAll() {
    }
}
