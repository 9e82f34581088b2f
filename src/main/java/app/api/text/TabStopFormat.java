package app.api.text;

import app.text.view.DocumentView;

/**
 * The tab stops of the paragraphs of a text (the text API's tab format): set, read and clear the
 * stops of a paragraph or a range of paragraphs, and the default tab width.
 */
public interface TabStopFormat {

    void setTabStop(int paragraphIndex, TabStop tabStop);

    void setTabStopInRange(int startParagraphIndex, int endParagraphIndex, TabStop tabStop);

    TabStop getTabStop(int paragraphIndex, int position);

    TabStop[] getTabStops(int paragraphIndex);

    void clearTabStops(int paragraphIndex);

    void clearTabStopsInRange(int startParagraphIndex, int endParagraphIndex);

    void setDefaultTabInUnit(float space, int unit);

    void setDefaultTab(float space);

    float getDefaultTab();

    DocumentView getView();

    long getParagraphStart(int paragraphIndex);
}
