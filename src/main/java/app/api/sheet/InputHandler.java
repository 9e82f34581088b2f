package app.api.sheet;

/**
 * Input handler.
 */
public interface InputHandler {


}
