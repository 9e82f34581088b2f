package app.names;

import emo.interfaces.ss.ma.MacroRange;

/**
 * One defined name and the range it refers to.
 */
public interface NameEntry {
    void setName(String name);

    void setDescription(String description);

    String getName();

    void setRef(MacroRange range);

    MacroRange getRef();

    boolean matches(String name);

    void delete();
}
