/*
 * Checks how part relations are numbered and written as XML, how image names get relation ids once
 * per part, and how FlagBits reads a bit field out of an int.
 */
package app.filter.xlsx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.filter.util.FlagBits;
import app.filter.xml.TextResolver;
import org.junit.jupiter.api.Test;

/** The relations of xlsx parts written by the package writer, and the helpers it rests on. */
class ResourceResolverTest {

    @Test
    void relationsAreNumberedAndWritten() {
        // A fresh resolver holds no relations until addRelation is called.
        ResourceResolver rels = new ResourceResolver();
        assertFalse(rels.hasRelations());
        String type = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/pivotTable";
        // Ids are handed out in the order relations are added, from rId1. A null target mode
        // writes no TargetMode attribute, as the element checked below shows.
        assertEquals("rId1", rels.addRelation(type, "../pivotTables/pivotTable1.xml", null));
        assertEquals("rId2", rels.addRelation(type, "http://x?a&b", "External"));
        assertTrue(rels.hasRelations());
        String xml = rels.asXML();
        assertTrue(xml.contains("<Relationship Id=\"rId1\" Type=\"" + type + "\" Target=\"../pivotTables/pivotTable1.xml\"/>"));
        // The & of the target is escaped as &amp; in the XML, and the external mode is written as
        // TargetMode.
        assertTrue(xml.contains("Target=\"http://x?a&amp;b\" TargetMode=\"External\""));
    }

    @Test
    void imageNamesResolveOnceEachPart() {
        TextResolver resolver = new TextResolver();
        // Fully qualified because this package has its own ResourceResolver.
        app.filter.xml.ResourceResolver part = new app.filter.xml.ResourceResolver();
        String id = resolver.resolve("image001.png", part);
        assertEquals("rId1", id);
        // Resolving the same name again in the same part returns the first id without adding a
        // relation, so the next new name still gets rId2.
        assertEquals(id, resolver.resolve("image001.png", part));
        assertEquals("rId2", resolver.resolve("texture3.png", part));
        assertTrue(part.asXML().contains("Target=\"../media/image001.png\""));
    }

    @Test
    void flagBitsReadFields() {
        // Takes the start bit, the width and the value: bit 5 of 0x20 is 1 and bit 4 is 0. The two
        // low bits of 22 (binary 10110) read 10, which is 2.
        assertEquals(1, FlagBits.bitField(5, 1, 0x20));
        assertEquals(0, FlagBits.bitField(4, 1, 0x20));
        assertEquals(2, FlagBits.bitField(0, 2, 22));
    }
}
