package app.filter.xlsx;

/**
 * Class resource resolver used by the sheet program.
 */
public class ResourceResolver {
    public String asXML() {
        return null;
    }
}
