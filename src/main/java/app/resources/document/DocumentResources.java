package app.resources.document;

/**
 * Class document resources used by the sheet program.
 */
public class DocumentResources {
    public static final int PREFIX = 8541;

}
