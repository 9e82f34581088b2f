package b.a2.dialog.revision;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.Window;

import javax.swing.JOptionPane;

/**
 * Asks which value to keep when a merged revision changed a cell that the local user changed too.
 * The texts are the document name, the local change, the other change's author line and the other
 * change. getChoice returns 0 to keep the local value, 1 to take the other value, and 2 or 3 for
 * the same answers applied to all further conflicts.
 */
public class ConflictDialog {

    public static final int KEEP_MINE = 0;
    public static final int TAKE_OTHER = 1;
    public static final int KEEP_MINE_ALL = 2;
    public static final int TAKE_OTHER_ALL = 3;

    static final String[] OPTION_KEYS = {
        "Keep mine", "Take theirs", "Keep all mine", "Take all theirs"
    };

    private final Window owner;
    private final String[] texts;
    private int choice = KEEP_MINE;

    public ConflictDialog(Window owner, String[] texts) {
        this.owner = owner;
        this.texts = texts == null ? new String[0] : texts;
    }

    public String[] getTexts() {
        return texts;
    }

    /** Shows the dialog and waits; closing it keeps the local value. */
    public void show() {
        if (GraphicsEnvironment.isHeadless()) {
            choice = KEEP_MINE;
            return;
        }
        StringBuilder message = new StringBuilder();
        for (String text : texts) {
            if (text != null) {
                message.append(text).append('\n');
            }
        }
        int result = JOptionPane.showOptionDialog((Component) owner, message.toString(),
                texts.length > 0 ? texts[0] : null, JOptionPane.DEFAULT_OPTION,
                JOptionPane.QUESTION_MESSAGE, null, OPTION_KEYS, OPTION_KEYS[0]);
        choice = result < 0 ? KEEP_MINE : result;
    }

    public int getChoice() {
        return choice;
    }
}
