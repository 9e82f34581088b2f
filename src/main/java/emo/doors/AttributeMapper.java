package emo.doors;

/**
 * The class type of AttributeMapper.
 */
public class AttributeMapper {
}
