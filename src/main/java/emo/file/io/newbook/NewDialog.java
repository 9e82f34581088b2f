package emo.file.io.newbook;

/**
 * The new dialog of the spreadsheet (Insert, Sheet...): it lists what can be inserted (a
 * worksheet) and, on OK, inserts it before the shown sheet as the sheet tabs do.
 */
public class NewDialog {
    private Object mainControl;
    private Object frame;
    private boolean trueValue;
    /** The item chosen on OK, or null when the dialog was cancelled. */
    String chosen;

    public NewDialog(Object mainControl, Object frame, boolean modal, String title) {
        this.mainControl = mainControl;
        this.frame = frame;
        this.trueValue = modal;
        javax.swing.JList<String> list = new javax.swing.JList<>(new String[] {"Worksheet"});
        list.setSelectedIndex(0);
        java.awt.Component owner = frame instanceof java.awt.Component ? (java.awt.Component) frame : null;
        if (javax.swing.JOptionPane.showConfirmDialog(owner, new javax.swing.JScrollPane(list), title,
                javax.swing.JOptionPane.OK_CANCEL_OPTION, javax.swing.JOptionPane.PLAIN_MESSAGE) != javax.swing.JOptionPane.OK_OPTION) {
            return;
        }
        chosen = list.getSelectedValue();
        if (chosen != null && mainControl instanceof emo.system.AppContext
                && ((emo.system.AppContext) mainControl).getActiveView() != null) {
            ((emo.system.AppContext) mainControl).getActiveView().getSheetTabs().insertSheet();
        }
    }
}
