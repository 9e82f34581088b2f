package app.extra.edit.revise;

import app.core.text.model.TextDocument;

/**
 * Class revise utils used by the sheet program.
 */
public class ReviseUtils {
    public static int getParentDef(TextDocument doc, int defId) {
        return 0;
    }
}
