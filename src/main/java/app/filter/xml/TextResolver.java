package app.filter.xml;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Turns the name of an image a shape uses into the relationship id of that image in the part
 * being written: the first request for a name adds an image relation (to ../media/name) to the
 * part's relations, later requests give the same id.
 */
public class TextResolver {
    static final String IMAGE_TYPE =
            "http://schemas.openxmlformats.org/officeDocument/2006/relationships/image";

    private final Map<ResourceResolver, Map<String, String>> ids =
            new IdentityHashMap<ResourceResolver, Map<String, String>>();

    public String resolve(String name, ResourceResolver relations) {
        if (name == null || relations == null) {
            return null;
        }
        Map<String, String> part = ids.computeIfAbsent(relations, k -> new HashMap<String, String>());
        String id = part.get(name);
        if (id == null) {
            id = relations.addRelation(IMAGE_TYPE, "../media/" + name, null);
            part.put(name, id);
        }
        return id;
    }
}
