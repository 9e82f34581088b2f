package emo.system.link.text;

import app.editor.model.text.DocumentModel;
import emo.system.link.ClipItem;

/**
 * Fills a clip from a text document.
 */
public class TextClipSupport {

    private TextClipSupport() {
    }

    /** Puts the text of the document into the clip as its plain-text data. */
    public static void fillClip(DocumentModel document, ClipItem clip) {
        if (document == null || clip == null) {
            return;
        }
        String text = document.getText();
        if (text != null) {
            clip.setData(ClipItem.TEXT_DATAFLAVOR, text);
        }
    }
}
