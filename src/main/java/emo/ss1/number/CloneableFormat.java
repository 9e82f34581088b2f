package emo.ss1.number;

/**
 * The class type of CloneableFormat.
 */
public class CloneableFormat {
    public Object value;
}
