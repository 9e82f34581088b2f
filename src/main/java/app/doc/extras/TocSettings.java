/*
 * Holds table-of-contents options and converts them to and from a TOC field code. The two- and
 * three-argument constructors parse the switches of an existing code, set maxLevel from the last
 * parsed level, and then load entries from the document layout for levels 1 to maxLevel.
 * buildFieldCode writes the options back as switches. Entries form a flat Vector of alternating
 * style name and level string, which setEntries also scans to recompute maxLevel.
 */
package app.doc.extras;

import app.api.text.TocOptions;
import app.common.data.ReferenceParser;
import app.common.print.pages.PageSource;
import app.doc.core.LayoutInfo;
import app.doc.fields.toc.TocFieldCodes;
import app.editor.model.text.DocumentModel;

import java.util.Arrays;
import java.util.Vector;

public class TocSettings implements TocOptions {

    private boolean showPageNumbers = true;
    private boolean useHeadings = true;
    private int leaderStyle = 1;
    private int startPage;
    /**
     * Defaults to 3; it is overwritten by the field code's last level, by setMaxLevel, or by
     * setEntries.
     */
    private int maxLevel = 3;
    private boolean rightAlignNumbers = true;
    private boolean includeTabs = true;
    private Vector entries;
    /**
     * Set only by the three-argument constructor, together with pageSource.
     */
    private DocumentModel layoutHandle;
    private PageSource pageSource;

    public TocSettings() {
    }

    public TocSettings(DocumentModel layoutHandle, String fieldCode) {
        setUseHeadings(TocFieldCodes.parseUseHeadings(fieldCode));
        setShowPageNumbers(TocFieldCodes.parseShowPageNumbers(fieldCode));
        setLeaderStyle(TocFieldCodes.parseLeaderStyle(fieldCode));
        // Only the last element of the parsed levels is used, so a code listing levels 1 to 4
        // gives maxLevel 4; loadEntries runs afterwards and therefore sees that value.
        setMaxLevel(TocFieldCodes.parseLevels(fieldCode)[TocFieldCodes.parseLevels(fieldCode).length - 1]);
        loadEntries(layoutHandle, 1, maxLevel);
    }

    public TocSettings(DocumentModel layoutHandle, String fieldCode, PageSource pageSource) {
        this(layoutHandle, fieldCode);
        this.pageSource = pageSource;
        this.layoutHandle = layoutHandle;
    }

    /**
     * getFirstPage and getLastPage both return 0 unless pageSource and the model were supplied,
     * which only the three-argument constructor does.
     */
    public long getFirstPage() {
        if (pageSource == null || layoutHandle == null) {
            return 0;
        }
        return pageSource.getFirstPage(layoutHandle);
    }

    public long getLastPage() {
        if (pageSource == null || layoutHandle == null) {
            return 0;
        }
        return pageSource.getLastPage(layoutHandle);
    }

    public String buildFieldCode() {
        StringBuffer fieldCode = new StringBuffer("TOC");
        // Switches are appended in a fixed order: levels, hyperlink, headings, then page numbers
        // and leader, tabs, and right alignment.
        fieldCode.append(TocFieldCodes.levelsSwitch(getMaxLevel(), getEntries()));

        fieldCode.append(" \\h"); // hyperlink
        fieldCode.append(TocFieldCodes.useHeadingsSwitch(isUseHeadings())); // useHeadings switch

        // The page-number switch is written only when headings are used, and the leader switch
        // only when page numbers are also shown; with useHeadings false, neither appears.
        if (isUseHeadings()) {
            // showPageNumbers switch
            fieldCode.append(TocFieldCodes.pageNumbersSwitch(isShowPageNumbers()));
            if (isShowPageNumbers()) {
                fieldCode.append(TocFieldCodes.leaderSwitch(getLeaderStyle()));
            }
        }

        fieldCode.append(TocFieldCodes.tabsSwitch(isIncludeTabs()));
        if (isRightAlignNumbers()) {
            // The levels given to the right-align switch are re-parsed from the same levels-switch
            // text appended above, so the two switches agree.
            fieldCode.append(TocFieldCodes.rightAlignSwitch(isRightAlignNumbers(),
                    TocFieldCodes.parseLevels(TocFieldCodes.levelsSwitch(getMaxLevel(), getEntries())), getEntries()));
        }
        return fieldCode.toString();
    }

    public void setShowPageNumbers(boolean b) {
        showPageNumbers = b;
    }

    public boolean isShowPageNumbers() {
        return showPageNumbers;
    }

    public void setUseHeadings(boolean b) {
        useHeadings = b;
    }

    public boolean isUseHeadings() {
        return useHeadings;
    }

    public void setLeaderStyle(int s) {
        leaderStyle = s;
    }

    public int getLeaderStyle() {
        return leaderStyle;
    }

    public void setStartPage(int p) {
        startPage = p;
    }

    public int getStartPage() {
        return startPage;
    }

    public void setMaxLevel(int l) {
        maxLevel = l;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    public void setRightAlignNumbers(boolean b) {
        rightAlignNumbers = b;
    }

    public boolean isRightAlignNumbers() {
        return rightAlignNumbers;
    }

    public void setIncludeTabs(boolean b) {
        includeTabs = b;
    }

    public boolean isIncludeTabs() {
        return includeTabs;
    }

    /**
     * Recomputes maxLevel by scanning the pairs in order. Each name must contain the heading
     * marker followed by a number equal to its level, and each match sets maxLevel to that level.
     * A mismatch or an unparsable number stops the scan, keeping the value reached so far, while a
     * name without the marker sets maxLevel to 0. For example, pairs (marker 1, 1), (marker 2, 2),
     * (marker 2, 4) give 2. A null Vector, or one with fewer than two elements, leaves maxLevel
     * unchanged.
     */
    public void setEntries(Vector entries) {
        this.entries = entries;

        int max = this.maxLevel;
        if (entries != null && entries.size() > 1) {
            int n = entries.size();
            String book;
            int l;

            for (int i = 0; i < n; i += 2) {
                book = ((String) entries.get(i)).trim();
                l = Integer.parseInt(((String) entries.get(i + 1)).trim());

                int max1 = -1;
                int k = book.indexOf("\u6807\u9898"); // heading.
                if (k == -1) {
                    max = 0;
                    break;
                } else {
                    try {
                        max1 = Integer.parseInt(book.substring(k + "\u6807\u9898".length()).trim());
                    } catch (NumberFormatException e) {
                        break;
                    }
                    if (max1 == l) {
                        max = l;
                    } else {
                        break;
                    }
                }
            }
        }
        this.maxLevel = max;
    }

    public Vector getEntries() {
        return entries;
    }

    private void loadEntries(DocumentModel nwpLayout, int minLevel, int maxLevel) {

        LayoutInfo buffer = nwpLayout.getLayout();
        String[] dataPtr = buffer.getAllStyleNames();

        // levels holds 1 to 9 in ascending order, as binarySearch requires.
        int levels[] = new int[9];
        for (int i = 0; i < levels.length; i++) {
            levels[i] = (i == 0 ? 1 : levels[i - 1] + 1);
        }

        Vector vec = new Vector();
        String chapter;
        int answer = -1;

        // The heading style for each level between minLevel and maxLevel is added first, in level
        // order, as a name and level-string pair.
        if (minLevel <= 1 && maxLevel >= 1) {
            chapter = buffer.getStyleName(buffer.getHeadingStyleIndex(1));
            vec.add(chapter);
            vec.add(String.valueOf(1));
        }

        if (minLevel <= 2 && maxLevel >= 2) {
            chapter = buffer.getStyleName(buffer.getHeadingStyleIndex(2));
            vec.add(chapter);
            vec.add(String.valueOf(2));
        }

        if (minLevel <= 3 && maxLevel >= 3) {
            chapter = buffer.getStyleName(buffer.getHeadingStyleIndex(3));
            vec.add(chapter);
            vec.add(String.valueOf(3));
        }

        if (minLevel <= 4 && maxLevel >= 4) {
            chapter = buffer.getStyleName(buffer.getHeadingStyleIndex(4));
            vec.add(chapter);
            vec.add(String.valueOf(4));
        }

        if (minLevel <= 5 && maxLevel >= 5) {
            chapter = buffer.getStyleName(buffer.getHeadingStyleIndex(5));
            vec.add(chapter);
            vec.add(String.valueOf(5));
        }

        if (minLevel <= 6 && maxLevel >= 6) {
            chapter = buffer.getStyleName(buffer.getHeadingStyleIndex(6));
            vec.add(chapter);
            vec.add(String.valueOf(6));
        }

        if (minLevel <= 7 && maxLevel >= 7) {
            chapter = buffer.getStyleName(buffer.getHeadingStyleIndex(7));
            vec.add(chapter);
            vec.add(String.valueOf(7));
        }

        if (minLevel <= 8 && maxLevel >= 8) {
            chapter = buffer.getStyleName(buffer.getHeadingStyleIndex(8));
            vec.add(chapter);
            vec.add(String.valueOf(8));
        }

        if (minLevel <= 9 && maxLevel >= 9) {
            chapter = buffer.getStyleName(buffer.getHeadingStyleIndex(9));
            vec.add(chapter);
            vec.add(String.valueOf(9));
        }

        // A style whose own outline level is not 1 to 9 gets the level found through its
        // base-style chain, and is added when that level is positive and in range. A style whose
        // own outline level is already 1 to 9 is not added by this loop.
        for (int i = 0; i < dataPtr.length; i++) {
            if ((answer = Arrays
                    .binarySearch(levels, buffer.getOutlineLevel(buffer.getStyleAttributes(dataPtr[i])))) < 0) {
                answer = this.findLevel(dataPtr[i], levels, buffer);
                if (answer > 0) {
                    if (minLevel <= answer && maxLevel >= answer) {
                        vec.add(dataPtr[i]);
                        vec.add(String.valueOf(answer));
                    }
                }
            }
        }

        entries = vec;
    }

    /**
     * Walks base styles, starting from the named style's base, until one has an outline level
     * found in levels. It returns that level as index plus one, so a match at index 1 returns 2.
     * It returns -1 when a negative base index ends the chain first.
     */
    private int findLevel(String name, int levels[], LayoutInfo dm) {
        int index = -1;
        int pos = dm.getBaseStyleIndex(new ReferenceParser(
                dm.getStyleAttributes(name)));
        int level;
        while (pos >= 0) {
            level = Arrays.binarySearch(levels, dm
                    .getOutlineLevel(dm.getStyleAttributesAt(pos)));
            if (level >= 0) {
                return level < 9 ? level + 1 : 0;
            } else {
                pos = dm.getBaseStyleIndex(new ReferenceParser(
                        dm.getStyleAttributesAt(pos)));
            }
        }
        return index;
    }
}
