package emo.graphics.wordart;

/**
 * The class type of WordArtShape.
 */
public class WordArtShape {
    private String text;

    public String getText() {
        return text;
    }
}
