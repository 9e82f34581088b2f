package app.text.model;

import app.core.text.model.TextDocument;

/**
 * Class document refresher used by the sheet program.
 */
public class DocumentRefresher {
    public static void refreshFields(TextDocument textDocument) {
    }

    public static void refreshLayout(TextDocument textDocument) {
    }
}
