package emo.interfaces.ss.ma;

/**
 * The region data interface as the scripting and drawing layers see it; it keeps the values it is
 * given.
 */
public interface RegionData extends MCustomView {
}
