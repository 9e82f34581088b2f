/*
 * Swing component that exposes a view action, a protected range and a protected flag; with no
 * setters here, they read as null, null and false until same-package code sets them.
 */
package app.editor.view;

import app.core.view.action.ViewAction;
import emo.ebeans.ERange;

/**
 * Class protected view used by the sheet program.
 */
public class ProtectedView extends javax.swing.JComponent {
    ViewAction action;
    ERange protection;
    boolean protectedValue;

    public ViewAction getAction() {
        return action;
    }

    public ERange getProtection() {
        return protection;
    }

    public boolean isProtected() {
        return protectedValue;
    }
}
