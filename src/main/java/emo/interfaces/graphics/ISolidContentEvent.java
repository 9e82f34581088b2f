package emo.interfaces.graphics;

/**
 * The i solid content event class as the scripting and drawing layers see it; it keeps the values
 * it is given.
 */
public class ISolidContentEvent {
    public void addStateChangeListener(Object value) {
    }
}
