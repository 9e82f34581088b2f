package emo.doors;

/**
 * The class type of StyleIndexMapper.
 */
public class StyleIndexMapper {
    public static int mapIndex(int n1, int n2, int n3, int n4, int n5) {
        return 0;
    }
}
