package emo.doors;

/**
 * The class type of ColorMix.
 */
public class ColorMix {
    public static Object convert(int n1, int n2, int n3, int n4, int n5) {
        return null;
    }
}
