/*
 * Holds the parent, book and descs vector passed to its constructor, keeping the same vector
 * rather than a copy.
 */
package app.sheet.dialog.view;

import java.util.Vector;

/**
 * DoorAction of the sheet (app.sheet.dialog.view).
 */
public class DoorAction {
    private Vector descs;
    private Object book;
    private Object parent;

    public DoorAction(Object parent, Object book, Vector descs) {
        this.parent = parent;
        this.book = book;
        this.descs = descs;
    }
}
