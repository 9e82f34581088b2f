package app.link;

/**
 * Class link util used by the sheet program.
 */
public class LinkUtil {
}
