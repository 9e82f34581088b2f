/*
 * Contract for one defined name: its name, description, referenced range, name matching and
 * deletion.
 */
package app.names;

import emo.interfaces.ss.ma.MRange;

public interface NameEntry {
    void setName(String name);

    void setDescription(String description);

    String getName();

    void setRef(MRange range);

    MRange getRef();

    boolean matches(String name);

    void delete();
}
