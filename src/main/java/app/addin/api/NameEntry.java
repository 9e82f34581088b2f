package app.addin.api;

/**
 * Name entry.
 */
public interface NameEntry {

    String getName();
}
