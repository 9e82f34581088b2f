package app.marks;

/**
 * Class list holder used by the sheet program.
 */
public class ListHolder {
    public int[][] cells;

}
