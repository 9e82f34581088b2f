/*
 * Runs BookFile's value encoding and its file-type checks with no window open. roundTrip() encodes
 * a value into one line, splits it on tabs and decodes it from field 0, so each assertion shows
 * which values come back equal. That includes text with control characters, and a formula with
 * both its text and its cached value.
 */
package app.persist;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.model.sheet.Formula;

import java.io.File;

import org.junit.jupiter.api.Test;

class BookFileTest {

    private static Object roundTrip(Object value) {
        String line = BookFile.encode(value);
        // A limit of -1 keeps trailing empty fields, which split otherwise drops, so an encoding
        // that ends in an empty field still decodes.
        return BookFile.decode(line.split("\t", -1), 0);
    }

    @Test
    void valuesComeBackWhole() {
        assertEquals(12.5, roundTrip(12.5));
        assertEquals(Boolean.TRUE, roundTrip(Boolean.TRUE));
        // A tab, a newline and a backslash inside the text must survive, even though the line
        // itself is split on tabs.
        assertEquals("a\tb\nc\\d", roundTrip("a\tb\nc\\d"));
        Formula f = new Formula("=A1*2");
        f.setValue(25.0);
        Formula back = (Formula) roundTrip(f);
        assertEquals("=A1*2", back.getText());
        assertEquals(25.0, back.getValue());
        // A type that encode does not handle gives null instead of a line.
        assertNull(BookFile.encode(new Object()));
    }

    @Test
    void fileTypesAreTakenFromTheName() {
        // The upper-case ".CSV" still counts as CSV, so the name check does not depend on letter
        // case.
        assertTrue(BookFile.isCsv(new File("x.CSV")));
        assertTrue(BookFile.isText(new File("x.txt")));
        assertTrue(!BookFile.isCsv(new File("x.eio")));
    }
}
