package emo.doors;

/**
 * The class type of RegionBase.
 */
public class RegionBase {
}
