/*
 * Tests HanCharComparator.compareChars: Han ideographs sort after other characters and are ordered
 * among themselves through its tables, other characters sort by code point, and a character with
 * no table gives -2.
 */
package app.ss.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class HanCharComparatorTest {
    @Test
    void hanSortsAfterOtherCharacters() {
        assertEquals(1, HanCharComparator.compareChars('\u4e00', 'z'));
        assertEquals(-1, HanCharComparator.compareChars('a', '\u4e00'));
    }

    @Test
    void hanSortsByStrokeCountAcrossTables() {
        assertEquals(-1, HanCharComparator.compareChars('\u4e00', '\u9f8d'));
        assertEquals(1, HanCharComparator.compareChars('\u9f8d', '\u4eba'));
        assertEquals(0, HanCharComparator.compareChars('\u4eba', '\u4eba'));
    }

    @Test
    void otherCharactersSortByCodePoint() {
        assertEquals(-1, HanCharComparator.compareChars('a', 'b'));
        assertEquals(1, HanCharComparator.compareChars('b', 'a'));
    }

    @Test
    void compatibilityIdeographsHaveNoTable() {
        assertEquals(-2, HanCharComparator.compareChars('\uf900', '\u4e00'));
    }
}
