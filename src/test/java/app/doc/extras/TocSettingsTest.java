package app.doc.extras;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * An example of the text-document facades, which work on the word processor's document model (a
 * host this project doesn't hold; compiled against its stand-in): table-of-contents settings
 * give back a TOC field code.
 */
class TocSettingsTest {

    @Test
    void settingsGiveATocFieldCode() {
        TocSettings toc = new TocSettings();
        toc.setUseHeadings(true);
        toc.setShowPageNumbers(true);
        String code = toc.buildFieldCode();
        assertTrue(code.startsWith("TOC"));
        assertTrue(code.contains("\\h"));
    }
}
