package app.common;

/**
 * Attr lib util.
 */
public class AttrLibUtil {


}
