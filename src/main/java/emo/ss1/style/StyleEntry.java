package emo.ss1.style;

/**
 * The class type of StyleEntry.
 */
public class StyleEntry {
    public StyleEntry(int a0, byte a1, byte a2, int a3) {
    }
}
