package app.text.model;

import app.core.text.model.TextDocument;

/**
 * Class document refresher used by the sheet program.
 */
public class DocumentRefresher {
    public static void refreshFields(TextDocument doc) {
    }

    public static void refreshLayout(TextDocument doc) {
    }
}
