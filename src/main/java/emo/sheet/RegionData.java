package emo.sheet;

/**
 * The interface type of RegionData.
 */
public interface RegionData {
}
