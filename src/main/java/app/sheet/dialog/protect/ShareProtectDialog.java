package app.sheet.dialog.protect;

import app.model.sheet.Workbook;

/**
 * The sharing protection of a workbook (Tools, Share Protection...): a password the sharing is
 * protected with; taken off by {@link SheetPasswordDialog} or RevisionTracker.unshare.
 */
public class ShareProtectDialog {
    private Object view;
    private Workbook book;
    private Object parent;

    public ShareProtectDialog(Object parent, Workbook book, Object view) {
        this.parent = parent;
        this.book = book;
        this.view = view;
    }

    /**
     * 746 with no sharing protection: asks a password (empty for none) and protects the sharing
     * of the workbook with it, as {@link ProtectPrompt#unshareDialog} takes it off; null when
     * cancelled, else the property (0, 1, 15) set: {1, 1 when a password was given}.
     */
    public Object show() {
        String password = ProtectPrompt.askPassword(parent, "Protect Shared Workbook");
        if (password == null || book == null) {
            return null;
        }
        ProtectPrompt.setPassword(book, ProtectPrompt.SHARING, password);
        int[] info = {1, password.isEmpty() ? 0 : 1};
        book.setProperty(0, 1, 15, info);
        return info;
    }
}
