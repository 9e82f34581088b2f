package app.cell.comment;

import java.awt.geom.Point2D;

/**
 * The part of a sheet a comment view shows: the pane's area and where the view sits in it.
 */
public interface RegionData {

    /** Sets the area (a cell range of the pane) the view shows. */
    void setArea(Object area);

    void setViewLocation(Point2D location);
}
