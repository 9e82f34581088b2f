package emo.doors;

/**
 * The class type of StyleKeyMapper.
 */
public class StyleKeyMapper {
    public static Object mapKey(int n1, int n2, int n3, int n4, int n5) {
        return null;
    }
}
