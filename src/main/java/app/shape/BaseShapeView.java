package app.shape;

import app.base.Region;

/**
 * Class base shape view used by the sheet program.
 */
public class BaseShapeView extends emo.interfaces.graphics.ShapeView {
    Region region;

    public Region getRegion() {
        return region;
    }
}
