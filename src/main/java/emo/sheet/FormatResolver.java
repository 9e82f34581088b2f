package emo.sheet;

/**
 * The class type of FormatResolver.
 */
public class FormatResolver {
    public int resolve(int n1, int n2, short s) {
        return 0;
    }
}
