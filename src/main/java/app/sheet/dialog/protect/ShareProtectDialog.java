package app.sheet.dialog.protect;

import app.model.sheet.Workbook;

/**
 * The sharing protection of a workbook (Tools, Share Protection...): a password the sharing is
 * protected with; taken off by {@link SheetPasswordDialog} or RevisionTracker.unshare.
 */
public class ShareProtectDialog {
    private Object p2;
    private Workbook book;
    private Object p0;

    public ShareProtectDialog(Object p0, Workbook book, Object p2) {
        this.p0 = p0;
        this.book = book;
        this.p2 = p2;
    }

    /**
     * 746 with no sharing protection: asks a password (empty for none) and protects the sharing
     * of the workbook with it, as {@link ProtectPrompt#unshareDialog} takes it off; null when
     * cancelled, else the property (0, 1, 15) set: {1, 1 when a password was given}.
     */
    public Object show() {
        String password = ProtectPrompt.askPassword(p0, "Protect Shared Workbook");
        if (password == null || book == null) {
            return null;
        }
        ProtectPrompt.setPassword(book, ProtectPrompt.SHARING, password);
        int[] info = {1, password.isEmpty() ? 0 : 1};
        book.setProperty(0, 1, 15, info);
        return info;
    }
}
