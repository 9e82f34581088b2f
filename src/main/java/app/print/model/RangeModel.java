/*
 * Declares a named node behind a native handle. It reaches child nodes by index or name, its
 * parent, a ChartList and two Region views, and carries password, description, caption, title, tab
 * and visibility state.
 */
package app.print.model;

import emo.interfaces.ss.ma.Region;

public interface RangeModel {
    Object getNative();

    String getName();

    RangeModel sheetAt(int index);

    RangeModel sheetNamed(String name);

    ChartList getChartList();

    Region getArea();

    void reset();

    void setKeyed(boolean keyed);

    boolean isKeyed();

    void setDescription(String description);

    String getDescription();

    boolean isActive();

    Region getRegion();

    void setPassword(String password);

    String getPassword();

    RangeModel getParent();

    boolean isProtected();

    int getTabIndex();

    /**
     * setIndex pairs with getIndexOf, while getTabIndex has no setter here.
     */
    void setIndex(int index);

    int getIndexOf();

    void setTabVisible(boolean visible);

    boolean isTabVisible();

    String getKeyText();

    String getPath();

    void setCaption(String caption);

    String getCaption();

    void rename(String title);

    String getTitle();

    void setVisible(boolean visible);

    boolean isVisible();
}
