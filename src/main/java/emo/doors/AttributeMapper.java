package emo.doors;

/**
 * The class type of AttributeMapper.
 */
public class AttributeMapper {
    public static int mapIndex(Object value1, Object value2, int n1, int n2, int n3) {
        return 0;
    }
}
