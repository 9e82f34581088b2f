package app.shape;

/**
 * Interface region data used by the sheet program.
 */
public interface RegionData {
}
