package app.link.hyper;

/**
 * Class link util used by the sheet program.
 */
public class LinkUtil {
}
