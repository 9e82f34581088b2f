package b.core.sheet;

/**
 * A compact cell format as the shared format pool hands it out: base format, horizontal and
 * vertical alignment and shading. Pooled formats are shared and not changed after creation.
 */
public interface CellStyle {

    int getBase();

    int getAlign();

    int getVerticalAlign();

    int getShade();
}
