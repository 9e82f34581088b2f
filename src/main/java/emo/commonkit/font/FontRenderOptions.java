package emo.commonkit.font;

/**
 * The class type of FontRenderOptions.
 */
public class FontRenderOptions {
    public static void useFractionalMetrics() {
    }
}
