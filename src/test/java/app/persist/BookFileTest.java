package app.persist;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.model.sheet.Formula;
import emo.sheet.PivotContainer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BookFileTest {

    @TempDir
    Path dir;

    private static Object roundTrip(Object value) {
        String line = BookFile.encode(value);
        return BookFile.decode(line.split("\t", -1), 0);
    }

    @Test
    void valuesComeBackWhole() {
        assertEquals(12.5, roundTrip(12.5));
        assertEquals(Boolean.TRUE, roundTrip(Boolean.TRUE));
        assertEquals("a\tb\nc\\d", roundTrip("a\tb\nc\\d"));
        Formula f = new Formula("=A1*2");
        f.setValue(25.0);
        Formula back = (Formula) roundTrip(f);
        assertEquals("=A1*2", back.getText());
        assertEquals(25.0, back.getValue());
        assertNull(BookFile.encode(new Object()));
    }

    @Test
    void csvFillsTheSheetFromA1() throws Exception {
        File csv = dir.resolve("t.csv").toFile();
        Files.write(csv.toPath(), "name,qty\r\n\"a, b\",3\r\n\"say \"\"hi\"\"\",TRUE\r\n".getBytes(StandardCharsets.UTF_8));
        PivotContainer sheet = new PivotContainer(null, 1);
        BookFile.readDelimited(sheet, csv, ',');
        assertEquals("name", sheet.getCellValue(0, 0));
        assertEquals("a, b", sheet.getCellValue(1, 0));
        assertEquals(3.0, sheet.getCellValue(1, 1));
        assertEquals("say \"hi\"", sheet.getCellValue(2, 0));
        assertEquals(Boolean.TRUE, sheet.getCellValue(2, 1));
        assertNull(sheet.getCellValue(3, 0));
    }

    @Test
    void fileTypesAreTakenFromTheName() {
        assertTrue(BookFile.isCsv(new File("x.CSV")));
        assertTrue(BookFile.isText(new File("x.txt")));
        assertTrue(!BookFile.isCsv(new File("x.eio")));
    }
}
