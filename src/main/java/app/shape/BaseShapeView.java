package app.shape;

import app.cell.comment.RegionData;

/**
 * Class base shape view used by the sheet program.
 */
public class BaseShapeView extends emo.interfaces.graphics.ShapeView {
    RegionData region;

    public RegionData getRegion() {
        return region;
    }
}
