package app.doc.sheet;

import emo.interfaces.graphics.SolidContentInterface;

/**
 * The content of a text (word processor) object placed on a sheet: its text.
 * <p>
 * Stand-in for the word processor's document: only the plain text is kept.
 */
public class WordContent implements SolidContentInterface {

    private String text = "";

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
    }
}
