package emo.system;

import emo.doors.DocumentModel;

import java.awt.Component;

/**
 * The context menu of a document's view: shows the menu of a kind (10 is the menu of the cells)
 * with the items that PopupMenuBuilder has registered for it.
 */
public class ContextMenu {

    private final DocumentModel document;

    public ContextMenu(DocumentModel document) {
        this.document = document;
    }

    public DocumentModel getDocument() {
        return document;
    }

    /** Shows the menu of a kind over a component at x, y. */
    public void show(int kind, Component c, int x, int y) {
        Object context = document == null ? null : document.getAppContext();
        new PopupMenuBuilder(context, document).show(kind, c, x, y);
    }
}
