package base.data.render;

import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;

/**
 * How text of a cell is measured: with or without anti-aliasing and fractional metrics. A cell
 * style fills it in before row heights are measured.
 */
public class RenderContext {

    private boolean antiAliased;
    private boolean fractionalMetrics;

    public boolean isAntiAliased() {
        return antiAliased;
    }

    public void setAntiAliased(boolean antiAliased) {
        this.antiAliased = antiAliased;
    }

    public boolean usesFractionalMetrics() {
        return fractionalMetrics;
    }

    public void setFractionalMetrics(boolean fractionalMetrics) {
        this.fractionalMetrics = fractionalMetrics;
    }

    /** The AWT context with the same settings and no transform. */
    public FontRenderContext toFontRenderContext() {
        return new FontRenderContext(new AffineTransform(), antiAliased, fractionalMetrics);
    }
}
