package emo.sheet;

/**
 * The class type of StyleOps.
 */
public class StyleOps {
}
