package emo.graphics.wordart;

import emo.interfaces.graphics.IBaseShape;

/**
 * The class type of WordArtShape.
 */
public class WordArtShape extends IBaseShape {
    private String text;

    public String getText() {
        return text;
    }
}
