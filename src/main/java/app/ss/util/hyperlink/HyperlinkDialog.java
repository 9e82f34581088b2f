package app.ss.util.hyperlink;

import app.common.link.Hyperlink;
import emo.doors.DocumentModel;

/**
 * Class hyperlink dialog used by the sheet program.
 */
public class HyperlinkDialog {
    Hyperlink link;
    DocumentModel owner;
    String text;

    public HyperlinkDialog() {
    }

    public HyperlinkDialog(Object frame, boolean flag, int n, Hyperlink link, DocumentModel owner, String text, boolean editable) {
        this.link = link;
        this.owner = owner;
        this.text = text;
    }
}
