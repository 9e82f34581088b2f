package emo.commonkit.font;

import base.data.render.RenderContext;
import java.awt.Font;
import java.awt.font.FontRenderContext;

/**
 * The line height of one font of a composite font, measured in a render context.
 */
public class FontPartMetrics {

    private final Font font;

    public FontPartMetrics(Font font) {
        this.font = font != null ? font : new Font(Font.DIALOG, Font.PLAIN, 12);
    }

    /** The height of a line of text in the font (ascent + descent + leading). */
    public float getHeight(RenderContext rc) {
        FontRenderContext frc = new FontRenderContext(null, rc != null && rc.isAntiAliased(), rc != null && rc.usesFractionalMetrics());
        return font.getLineMetrics("Xg", frc).getHeight();
    }

    /** The height for fonts that need extra room above and below the line (a fifth more). */
    public float getSpecialHeight(RenderContext rc) {
        return getHeight(rc) * 1.2f;
    }
}
