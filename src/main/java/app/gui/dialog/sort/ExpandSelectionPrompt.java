package app.gui.dialog.sort;

/**
 * Class expand selection prompt used by the sheet program.
 */
public class ExpandSelectionPrompt {
    public static int ask(Object objectValue, boolean flag, boolean committing) {
        return 0;
    }
}
