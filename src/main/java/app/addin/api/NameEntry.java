package app.addin.api;

/**
 * A defined name as the add-in API lists it: its text and the reference it stands for.
 */
public interface NameEntry {

    default String getName() {
        return "";
    }

    default String getReference() {
        return "";
    }
}
