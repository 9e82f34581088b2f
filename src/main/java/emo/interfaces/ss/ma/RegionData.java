package emo.interfaces.ss.ma;

/**
 * The interface type of RegionData.
 */
public interface RegionData {
}
