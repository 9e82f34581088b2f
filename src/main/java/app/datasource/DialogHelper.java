package app.datasource;

import emo.ebeans.EDialog;
import emo.ebeans.ETextField;

import javax.swing.JComponent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Helpers for the data-source dialogs: final set-up of a dialog and OK buttons that are enabled
 * only while every required field holds text.
 */
public class DialogHelper {

    private DialogHelper() {
    }

    /** Sizes the dialog to its controls and centres it over its owner. */
    public static void prepare(EDialog dialog) {
        if (dialog.getWidth() <= 0 || dialog.getHeight() <= 0) {
            dialog.pack();
        }
        dialog.setLocationRelativeTo(dialog.getOwner());
    }

    /** Enables {@code targets} only while none of {@code fields} is empty (checked now and on every edit). */
    public static void linkFields(final ETextField[] fields, final JComponent[] targets) {
        final Runnable update = new Runnable() {
            public void run() {
                boolean filled = true;
                for (int i = 0; i < fields.length; i++) {
                    if (fields[i].getText() == null || fields[i].getText().trim().length() == 0) {
                        filled = false;
                    }
                }
                for (int i = 0; i < targets.length; i++) {
                    targets[i].setEnabled(filled);
                }
            }
        };
        DocumentListener listener = new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                update.run();
            }

            public void removeUpdate(DocumentEvent e) {
                update.run();
            }

            public void changedUpdate(DocumentEvent e) {
                update.run();
            }
        };
        for (int i = 0; i < fields.length; i++) {
            fields[i].getDocument().addDocumentListener(listener);
        }
        update.run();
    }
}
