package app.res.text.list;

/**
 * Class list values used by the sheet program.
 */
public class ListValues {
    public static Object items;

}
