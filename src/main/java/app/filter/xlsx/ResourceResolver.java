package app.filter.xlsx;

import java.util.ArrayList;
import java.util.List;

/**
 * The relationships of one xlsx part: each added relation gets the next id ("rId1", "rId2", ...),
 * and asXML gives the part's .rels document.
 */
public class ResourceResolver {
    private final List<String[]> relations = new ArrayList<String[]>();

    /** Adds a relation of the given type to target; mode is the TargetMode ("External") or null. */
    public String addRelation(String type, String target, String mode) {
        String id = "rId" + (relations.size() + 1);
        relations.add(new String[] {id, type, target, mode});
        return id;
    }

    public boolean hasRelations() {
        return !relations.isEmpty();
    }

    public String asXML() {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n");
        sb.append("<Relationships xmlns=\"http://schemas.openxmlformats.org/package/2006/relationships\">");
        for (String[] r : relations) {
            sb.append("<Relationship Id=\"").append(r[0]).append("\" Type=\"").append(escape(r[1]))
                    .append("\" Target=\"").append(escape(r[2])).append('"');
            if (r[3] != null) {
                sb.append(" TargetMode=\"").append(escape(r[3])).append('"');
            }
            sb.append("/>");
        }
        return sb.append("</Relationships>").toString();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }
}
