package emo.interfaces.graphics;

/**
 * The class type of ISolidContentEvent.
 */
public class ISolidContentEvent {
    public void addStateChangeListener(Object value) {
    }
}
