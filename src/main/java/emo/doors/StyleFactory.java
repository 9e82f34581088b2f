package emo.doors;

/**
 * The class type of StyleFactory.
 */
public class StyleFactory {
    public static Object buildStyle(String text1, String text2, int n1, int n2, int n3) {
        return null;
    }
}
