package xlsx.pivot;

import app.filter.xlsx.ResourceResolver;
import app.model.sheet.Workbook;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Namespace;

/**
 * Shared state of one xlsx export: the workbook, the folder the "xl" parts are written to, the
 * content types of the written parts, the workbook's relations and the custom number formats in
 * use. Parts are written as UTF-8 files.
 */
public class ExportContext {

    /** Content types of the written parts, by part name. */
    public static class Parts {
        private final Map<String, String> types = new LinkedHashMap<String, String>();

        public void addPart(String partName, String contentType) {
            types.put(partName, contentType);
        }

        public String getType(String partName) {
            return types.get(partName);
        }

        public Map<String, String> getParts() {
            return types;
        }
    }

    static final String RELATIONSHIPS_URI =
            "http://schemas.openxmlformats.org/officeDocument/2006/relationships";

    /** The "r" prefix of relationship ids, declared on pivot parts. */
    public final Namespace pivotNamespace = new Namespace("r", RELATIONSHIPS_URI);
    public final Parts parts = new Parts();
    public final ResourceResolver relations = new ResourceResolver();
    /** CellStyle entries with custom number formats, in the order they were numbered. */
    public final Vector cellStyles = new Vector();

    private final Workbook workbook;
    private final String xlFolder;

    public ExportContext(Workbook workbook, String xlFolder) {
        this.workbook = workbook;
        this.xlFolder = xlFolder;
    }

    public Workbook workbook() {
        return workbook;
    }

    public String getXlFolder() {
        return xlFolder;
    }

    /** Sets name in the relationships namespace, e.g. "id" becomes r:id. */
    public void setAttr(Element element, String name, String value) {
        element.addAttribute("r:" + name, value);
    }

    /** Returns existing, or a new child of parent named name when existing is null. */
    public Element getOrAddElement(Element parent, Element existing, String name) {
        return existing != null ? existing : parent.addElement(name);
    }

    /** Formula text as xlsx stores it: without the leading "=". */
    public String formatText(Object value) {
        String text = value == null ? "" : value.toString();
        return text.startsWith("=") ? text.substring(1) : text;
    }

    /** Writes the document to the file at path, creating its folders. */
    public void saveXml(String path, Document doc) {
        write(new File(path), doc.asXML());
    }

    /**
     * Writes the relations of part sourceName to folder/_rels/sourceName.rels.
     */
    public void saveRels(String folder, String sourceName, ResourceResolver resolver) {
        write(new File(new File(folder, "_rels"), sourceName + ".rels"), resolver.asXML());
    }

    private static void write(File file, String text) {
        File dir = file.getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        try (Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            out.write(text);
        } catch (IOException e) {
            throw new IllegalStateException(file.getPath(), e);
        }
    }
}
