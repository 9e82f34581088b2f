package app.marks;

/**
 * Class list holder used by the sheet program.
 */
public class ListHolder {
    public Object cells;

}
