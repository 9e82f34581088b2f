package app.formula2;

import emo.system.AppContext;

/**
 * Class name input dialog used by the sheet program.
 */
public class NameInputDialog {
    public javax.swing.JTextField nameField = new javax.swing.JTextField(20);
    boolean oK;
    AppContext appContext;
    String candidate;

    public NameInputDialog() {
    }

    public NameInputDialog(AppContext appContext, String candidate) {
        this.appContext = appContext;
        this.candidate = candidate;
        nameField.setText(candidate == null ? "" : candidate);
    }

    /** Asks for the name in a modal dialog; isOK tells whether it was confirmed. */
    public void show() {
        java.awt.Component owner = appContext == null ? null : appContext.getFrame();
        oK = javax.swing.JOptionPane.showConfirmDialog(owner, nameField, "名称", javax.swing.JOptionPane.OK_CANCEL_OPTION)
                == javax.swing.JOptionPane.OK_OPTION;
    }

    public boolean isOK() {
        return oK;
    }
}
