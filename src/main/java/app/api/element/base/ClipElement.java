package app.api.element.base;

/**
 * Something held on the clipboard for a paste into a text document; the clip assistants of the
 * sheet implement it.
 */
public interface ClipElement {
}
