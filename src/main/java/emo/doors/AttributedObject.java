package emo.doors;

/**
 * A drawing object that carries a key/value attribute array.
 */
public class AttributedObject extends AttributeHolder {

    public AttributedObject() {
    }
}
