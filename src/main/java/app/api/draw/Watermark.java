package app.api.draw;

/**
 * The watermark of printed pages (a text or picture behind the cells); the watermark settings of
 * the document implement it.
 */
public interface Watermark {

    /** The wash (faded) colour of a picture watermark, as RGB. */
    int getWashColor();

    void setWashColor(int color);

    /** The scale of a picture watermark. */
    float getScale();

    void setScale(float scale);

    /** Whether a picture watermark is drawn as a texture. */
    void setTexture(boolean texture);
}
