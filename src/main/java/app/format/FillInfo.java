package app.format;

/**
 * The area of a sheet's fill handle (the auto-fill range being dragged).
 */
public class FillInfo {

    private final RangeAnchor area;

    public FillInfo(RangeAnchor area) {
        this.area = area;
    }

    public RangeAnchor getArea() {
        return area;
    }
}
