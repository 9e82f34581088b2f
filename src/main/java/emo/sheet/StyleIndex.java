package emo.sheet;

/**
 * The class type of StyleIndex.
 */
public class StyleIndex {
}
