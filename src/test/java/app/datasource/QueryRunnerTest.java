/*
 * Checks QueryRunner without the UI: cell names are turned into zero-based row and column pairs
 * and back, and a query result is written into a sheet and then cleared.
 */
package app.datasource;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import emo.sheet.PivotContainer;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

class QueryRunnerTest {

    @Test
    void cellNamesAndPositions() {
        // parseCell gives row then column from zero: B3 is row 2, column 1. The $ signs are
        // accepted, so $AA$1 is row 0, column 26. A name starting with a digit gives null.
        assertArrayEquals(new int[] {2, 1}, QueryRunner.parseCell("B3"));
        assertArrayEquals(new int[] {0, 26}, QueryRunner.parseCell("$AA$1"));
        assertNull(QueryRunner.parseCell("3B"));
        assertEquals("AA1", QueryRunner.cellName(0, 26));
        assertEquals("B3", QueryRunner.cellName(2, 1));
    }

    /** The PostgreSQL of the test machine (PGURL, PGUSER, PGPASSWORD); skipped when none answers. */
    private static Connection connect() {
        String url = System.getenv().getOrDefault("PGURL", "jdbc:postgresql://localhost/postgres");
        try {
            return DriverManager.getConnection(url, System.getenv().getOrDefault("PGUSER", "postgres"),
                    System.getenv().getOrDefault("PGPASSWORD", "postgres"));
        } catch (Exception e) {
            // Returns null instead of throwing, so the test can be skipped.
            return null;
        }
    }

    @Test
    void queryResultIsWrittenAtTheCell() throws Exception {
        Connection c = connect();
        Assumptions.assumeTrue(c != null, "no PostgreSQL");
        try (c; Statement st = c.createStatement()) {
            // A temporary table lasts only for this connection, which the try closes.
            st.execute("CREATE TEMP TABLE fruit(name text, qty int)");
            st.execute("INSERT INTO fruit VALUES ('apple', 3), ('pear', 5)");
            PivotContainer sheet = new PivotContainer(null, 1);
            int[] area = QueryRunner.write(c, "SELECT name, qty FROM fruit ORDER BY name", sheet, 1, 2, true);
            // The area is first row, first column, last row, last column: the header at C2 plus
            // two rows end at D4.
            assertArrayEquals(new int[] {1, 2, 3, 3}, area);
            assertEquals("name", sheet.getCellValue(1, 2));
            assertEquals("apple", sheet.getCellValue(2, 2));
            assertEquals(5L, sheet.getCellValue(3, 3));
            // Clearing the area empties its cells.
            QueryRunner.clear(sheet, area);
            assertNull(sheet.getCellValue(2, 2));
        }
    }
}
