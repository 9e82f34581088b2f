package emo.interfaces.ss.ma;

/**
 * The class type of Region.
 */
public class Region {
}
