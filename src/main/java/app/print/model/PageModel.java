/*
 * Declares the page and print-setup model behind a native handle. It covers header, footer,
 * centering, orientation, paper, breaks, gridlines, notes, titles, links and protection settings,
 * and offers several ValueRange views and many TextRunModel and LineList accessors. It links to
 * DocumentSettings, ColumnModel, FrameList, SectionList and TableModel.
 */
package app.print.model;

import app.core.range.ValueRange;
import emo.interfaces.ss.ma.Region;

import java.util.Date;

public interface PageModel {
    Object getNative();

    TextRunModel insertSection(TextRunModel model, String name, String value);

    /**
     * Takes three string arrays and two flags; setNamedLists takes a name, the same three arrays
     * and a single flag.
     */
    void setLists(String[] firstList, String[] secondList, String[] thirdList, boolean firstFlag, boolean secondFlag);

    void setCopies(int copies);

    int getCopies();

    SectionList getSectionList();

    TableModel getTables();

    LineList getLinesForMode();

    void setAuthorVisible(boolean visible);

    boolean isAuthorVisible();

    ValueRange getPageRange();

    void setNamedLists(String name, String[] firstList, String[] secondList, String[] thirdList, boolean flag);

    FrameList getFrames();

    ValueRange getPreviewRange();

    LineList getLineModel();

    /**
     * Text runs are reachable through several index-and-name pairs: runAt and runByName, textRunAt
     * and textRunNamed, runForIndex and runForName, and getLinkRun and linkRunNamed.
     */
    TextRunModel runAt(int index);

    TextRunModel runByName(String name);

    ValueRange getPrintRange();

    TextRunModel getTextRun();

    void setAutoFit(boolean autoFit);

    boolean isAutoFit();

    boolean hasPassword();

    void setBreakAll(boolean breakAll);

    boolean isBreakAll();

    void setBlackWhite(boolean blackWhite);

    /**
     * applyNotes and applyVerticalCenter return a boolean, unlike the void setters setPrintNotes
     * and setVerticalCenter declared separately.
     */
    boolean applyNotes(boolean notes);

    void reset();

    boolean isBreakEnabled();

    void setBreakEnabled(boolean enabled);

    boolean isCentered();

    void setCentered(boolean centered);

    void setDraft(boolean draft);

    boolean isDraft();

    void setFitToPage(boolean fitToPage);

    boolean isFitToPage();

    void setPrintGridlines(boolean gridlines);

    boolean applyVerticalCenter(boolean center);

    boolean isFitWidth();

    void setFitWidth(boolean fitWidth);

    String getAuthor();

    void setAuthor(String author);

    void setHeaderHeight(int height);

    void setFooterFormat(String format);

    /**
     * Returns a ValueRange from a format string and two string arrays, unlike the other ValueRange
     * getters, which take no arguments.
     */
    ValueRange formatRange(String format, String[] firstList, String[] secondList);

    String getZone();

    void setZone(String zone);

    boolean isFooterVisible();

    void setFooterVisible(boolean visible);

    LineList getRowLines();

    TextRunModel textRunAt(int index);

    TextRunModel textRunNamed(String name);

    String getCustomFormat();

    void setCustomFormat(String format);

    void clearBreaks();

    boolean isGridded();

    void setGridded(boolean gridded);

    String getBreakText();

    boolean isHeaderVisible();

    void setHeaderVisible(boolean visible);

    String getSheetName();

    void setSheetName(String name);

    String getFooterText();

    void setFooterText(String text);

    int getOrientation();

    void setOrientation(int orientation);

    LineList getBorderLines();

    String getHeaderText();

    void setHeaderText(String text);

    int getRevision();

    void setRevision(int revision);

    ValueRange getValueRange();

    /**
     * Links the page back to document-level settings; DocumentSettings.createPage yields a
     * PageModel, so each type refers to the other.
     */
    DocumentSettings getDocumentSettings();

    LineList getLineBreaks();

    TextRunModel runForIndex(int index);

    TextRunModel runForName(String name);

    ColumnModel getColumnModel();

    void setCustom(String name, int value, boolean enabled);

    String getPaperName();

    void setPaperName(String name);

    String getSourceName();

    void setSourceName(String name);

    /**
     * Returns a PageModel from a mode, a source object, a Region, a name, nine booleans with a
     * count between the eighth and ninth, and an extra object; every argument must be passed in
     * this fixed order.
     */
    PageModel copyWith(int mode, Object source, Region region, String name, boolean first, boolean second,
            boolean third, boolean fourth, boolean fifth, boolean sixth, boolean seventh, boolean eighth, int count,
            boolean ninth, Object extra);

    boolean isHorizontalCenter();

    void setHorizontalCenter(boolean center);

    boolean isPrintHeadings();

    void setPrintHeadings(boolean headings);

    Date getDate();

    String getCustomName();

    boolean isLinked();

    boolean isPrintNotes();

    void setPrintNotes(boolean notes);

    LineList getLinkLines();

    boolean isPrintTitles();

    void setPrintTitles(boolean titles);

    ValueRange getStyleRange();

    boolean isProtected();

    void setProtected(boolean protect);

    int getStartPage();

    void setStartPage(int page);

    boolean isRevised();

    void setRevised(boolean revised);

    boolean isScaled();

    void setScaled(boolean scaled);

    /**
     * The password has a setter and hasPassword, but no getter in this interface.
     */
    void setPassword(String password);

    boolean isTrusted();

    void setTrusted(boolean trusted);

    /**
     * The owner is an untyped Object, separate from the isOwned flag.
     */
    Object getOwner();

    void setOwner(Object owner);

    boolean isVerticalCenter();

    void setVerticalCenter(boolean center);

    ValueRange getSourceRange();

    ValueRange getTargetRange();

    String getTargetName();

    void setTargetName(String name);

    String getRawHeader();

    void setRawHeader(String header);

    boolean isEmbedded();

    void setEmbedded(boolean embedded);

    void clearLinks();

    String getLinkTarget();

    void setLinkTarget(String target);

    String getLinkText();

    void setLinkText(String text);

    LineList getLinkDetails();

    TextRunModel getLinkRun(int index);

    TextRunModel linkRunNamed(String name);

    boolean isOwned();

    void setOwned(boolean owned);
}
