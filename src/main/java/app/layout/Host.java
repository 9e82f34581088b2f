package app.layout;

/**
 * Class host used by the sheet program.
 */
public class Host {
    public Object frame;

}
