package app.shape.xml;

/**
 * Class value mapper used by the sheet program.
 */
public class ValueMapper {
    public int[] getArrowValues(int arrow) {
        return null;
    }

    public String getDashName(int align) {
        return null;
    }

    public String getAlignName(int align) {
        return null;
    }
}
