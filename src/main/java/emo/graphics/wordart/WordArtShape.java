package emo.graphics.wordart;

import emo.interfaces.graphics.IBaseShape;

/**
 * The word art shape of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class WordArtShape extends IBaseShape {
    private String text;

    public String getText() {
        return text;
    }
}
