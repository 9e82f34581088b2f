package app.text.render;

/**
 * Class text render context used by the sheet program.
 */
public class TextRenderContext {
}
