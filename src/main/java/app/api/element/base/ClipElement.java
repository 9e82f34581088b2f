package app.api.element.base;

/**
 * Clip element.
 */
public interface ClipElement {


}
