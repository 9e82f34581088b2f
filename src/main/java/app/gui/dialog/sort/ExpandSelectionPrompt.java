package app.gui.dialog.sort;

/**
 * Class expand selection prompt used by the sheet program.
 */
public class ExpandSelectionPrompt {
}
