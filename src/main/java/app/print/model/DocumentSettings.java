/*
 * Declares document-level settings behind a native handle. These include flags such as auto,
 * enabled, hidden, read-only, saved and grid display, and metadata such as keywords, title, author
 * and creation date. It also creates PageModel pages.
 */
package app.print.model;

import java.util.Date;

public interface DocumentSettings {
    Object getNative();

    boolean isAuto();

    void setAuto(boolean auto);

    void setKeywords(String keywords);

    String getKeywords();

    int getPrecision();

    void setPrecision(int precision);

    void setLocale(String locale);

    String getLocale();

    /**
     * Creates a PageModel from a name, a value and an enabled flag; ObjectList.addPage takes a
     * DocumentSettings together with the same three arguments.
     */
    PageModel createPage(String name, String value, boolean enabled);

    void setEnabled(boolean enabled);

    boolean isEnabled();

    int getCursorPos();

    boolean isAutoRecalc();

    void setName(String name);

    String getName();

    void setHidden(boolean hidden);

    boolean isHidden();

    void clearCursor();

    void setVersion(int version);

    int getVersion();

    boolean isDirty();

    boolean isPrompt();

    void setPrompt(boolean prompt);

    int getRevision();

    int getZoomValue();

    void refresh();

    Date getCreated();

    String getSubject();

    void setReadOnly(boolean readOnly);

    boolean isReadOnly();

    /**
     * The modification time is a long here, while getCreated returns a Date.
     */
    void setLastModified(long time);

    long getLastModified();

    void reset();

    void setPath(String path);

    String getPath();

    void setSaved(boolean saved);

    boolean isSaved();

    void setTitle(String title);

    String getTitle();

    void setData(Object data);

    Object getData();

    String getAuthor();

    int getCursor();

    void setShowGrid(boolean showGrid);

    boolean isShowGrid();
}
