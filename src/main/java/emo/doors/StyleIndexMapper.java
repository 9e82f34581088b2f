package emo.doors;

/**
 * The class type of StyleIndexMapper.
 */
public class StyleIndexMapper {
}
