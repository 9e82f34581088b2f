package app.shape.xml;

/**
 * Class value mapper used by the sheet program.
 */
public class ValueMapper {
    public int[] getArrowValues(int n) {
        return null;
    }

    public String getDashName(int n) {
        return null;
    }

    public String getAlignName(int n) {
        return null;
    }
}
