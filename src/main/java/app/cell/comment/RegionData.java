package app.cell.comment;

/**
 * Region data.
 */
public interface RegionData {


}
