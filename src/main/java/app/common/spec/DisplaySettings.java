package app.common.spec;

/**
 * The display values of an item (a row, column, axis or level band): whether it is shown, its
 * width, highlight and active state, its start, end and step, its title and its outline level.
 */
public interface DisplaySettings {

    void setVisible(boolean visible);

    boolean isVisible();

    void setWidth(int width);

    int getWidth();

    void setHighlighted(boolean highlighted);

    boolean isHighlighted();

    void setActive(boolean active);

    boolean isActive();

    void setStartIndex(int index);

    int getStartIndex();

    void setEndIndex(int index);

    int getEndIndex();

    void setStep(int step);

    int getStep();

    void setTitle(String title);

    String getTitle();

    void setLevel(int level);

    int getLevel();
}
