package emo.doors;

/**
 * The class type of StyleKeyMapper.
 */
public class StyleKeyMapper {
}
