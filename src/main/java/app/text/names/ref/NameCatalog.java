package app.text.names.ref;

/**
 * Class name catalog used by the sheet program.
 */
public class NameCatalog {
}
