package app.ss.util.hyperlink;

import app.common.link.Hyperlink;
import emo.doors.DocumentModel;

/**
 * Class hyperlink dialog used by the sheet program.
 */
public class HyperlinkDialog {
    Hyperlink hyperlink;
    DocumentModel documentModel;
    String stringValue;

    public HyperlinkDialog() {
    }

    public HyperlinkDialog(Object objectValue, boolean flag, int n, Hyperlink hyperlink, DocumentModel documentModel, String stringValue, boolean flag2) {
        this.hyperlink = hyperlink;
        this.documentModel = documentModel;
        this.stringValue = stringValue;
    }
}
