/*
 * Two static create overloads, for a Document2 or a DocumentModel, each with an owner frame, an
 * int and a callback; both return null.
 */
package app.sheet.dialog.formula;

import app.api.dialog.DialogCallback;
import app.editor.model.text.DocumentModel;
import app.model.sheet.Document2;
import emo.ebeans.EDialog;
import java.awt.Frame;

/**
 * DialogFactory of the sheet (app.sheet.dialog.formula).
 */
public class DialogFactory {

    public static EDialog create(Frame p0, Document2 p1, int p2, DialogCallback p3) {
        return null;
    }

    public static EDialog create(Frame p0, DocumentModel p1, int p2, DialogCallback p3) {
        return null;
    }
}
