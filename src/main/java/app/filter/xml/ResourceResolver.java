package app.filter.xml;

/**
 * Class resource resolver used by the sheet program.
 */
public class ResourceResolver {
}
