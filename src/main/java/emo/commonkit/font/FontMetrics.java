package emo.commonkit.font;

import app.text.render.TextRenderContext;

/**
 * Fonts: the font metrics class keeps the font values it is given.
 */
public class FontMetrics {
    public float stringWidth(String text, TextRenderContext textRenderContext, Object value1, Object value2) {
        return 0f;
    }

    public float charWidth(char c, TextRenderContext textRenderContext, Object value1, Object value2) {
        return 0f;
    }
}
