/*
 * Reads and writes paragraph tab stops and the default tab width through the owner's view. Every
 * write builds a five-slot Vector for applyParagraphFormat: slot 0 holds a table from tab position
 * to encoded tab, slot 2 holds 0, or 1 when clearing, and slot 3 holds a default tab width.
 * Paragraph ranges travel as a four-element handle array with 1 at index 0 and the start and end
 * positions at indexes 2 and 3.
 */
package app.doc.extras;

import app.api.text.TabStop;
import app.api.text.TabStopFormat;
import app.common.data.TabArrays;
import app.text.view.DocumentView;
import app.doc.core.AttributeUtil;
import app.doc.tools.format.ParagraphFormats;
import app.format.tabs.DefaultTabStop;
import app.ss.util.Geometry;

import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class RangeFormatter implements TabStopFormat {

    private FillTask owner;

    public RangeFormatter(FillTask owner) {
        this.owner = owner;
    }

    @Override
    public void setTabStop(int paragraphIndex, TabStop stylesSetting) {
        setTabStopInRange(paragraphIndex, paragraphIndex, stylesSetting);
    }

    @Override
    public void setTabStopInRange(int startParagraphIndex, int endParagrahpIndex, TabStop stylesSetting) {
        // Only one tab stop is sent, keyed by its position, with slot 2 set to 0 and slots 1, 3
        // and 4 left null.
        Vector vec = new Vector(5);
        Hashtable table = new Hashtable(1);
        table.put(stylesSetting.getPosition(), createTabData(stylesSetting));
        vec.add(table);
        vec.add(null);
        vec.add(Integer.valueOf(0));
        vec.add(null);
        vec.add(null);

        long starHdl = owner.getParagraphStart(startParagraphIndex);
        long endHdl = owner.getParagraphEnd(endParagrahpIndex);
        long hdl[] = new long[4];
        hdl[0] = 1;
        hdl[2] = starHdl;
        hdl[3] = endHdl;
        owner.view.getActionHandler().applyParagraphFormat(owner.view, vec, hdl);
    }

    @Override
    public TabStop getTabStop(int paragraphIndex, int pos) {
        TabStop aps[] = getTabStops(paragraphIndex);
        // pos is one-based: pos 0, or a pos greater than the number of stops, gives null, and pos
        // 3 returns the third stop, at index 2.
        if (aps == null || aps.length < pos || pos == 0) {
            return null;
        }
        return aps[pos - 1];
    }

    @Override
    public TabStop[] getTabStops(int paragraphIndex) {
        long starHdl = owner.getParagraphStart(paragraphIndex);
        long endHdl = owner.getParagraphEnd(paragraphIndex);

        long[] hdl = new long[4];
        hdl[0] = 1;
        hdl[2] = starHdl;
        hdl[3] = endHdl;
        List list = ParagraphFormats.getFormat(owner.view, hdl, false);

        // Slot 2 of the format list holds the paragraph's tab data; when it is null or empty the
        // method returns null rather than an empty array.
        if (list.get(2) != null) {
            short[] datas = (short[]) list.get(2);
            if (datas.length == 0) {
                return null;
            }
            int n = TabArrays.getTabCount(datas);
            TabStop[] aps = new TabStop[n];
            for (int i = 0; i < n; i++) {
                DefaultTabStop item = new DefaultTabStop();
                item.setPosition(TabArrays.getTabPosition(datas, i));
                item.setAlignment(AttributeUtil.getAlignment(datas, i));
                item.setLeader(AttributeUtil.getLeader(datas, i));
                aps[i] = item;
            }
            return aps;
        }
        return null;
    }

    @Override
    public void clearTabStops(int paragraphIndex) {
        clearTabStopsInRange(paragraphIndex, paragraphIndex);
    }

    @Override
    public void clearTabStopsInRange(int startParagraphIndex, int endParagraphIndex) {
        Vector vec = new Vector(5);
        vec.add(null);
        vec.add(null);
        // Slot 0 stays null and slot 2 is 1, which is what distinguishes clearing from setting.
        vec.add(Integer.valueOf(1));
        vec.add(null);
        vec.add(null);

        long starHdl = owner.getParagraphStart(startParagraphIndex);
        long endHdl = owner.getParagraphEnd(endParagraphIndex);
        long[] hdl = new long[4];
        hdl[0] = 1;
        hdl[2] = starHdl;
        hdl[3] = endHdl;
        owner.view.getActionHandler().applyParagraphFormat(owner.view, vec, hdl);
    }

    @Override
    public void setDefaultTabInUnit(float lineSpace, int p) {
        setDefaultTab(Geometry.convertUnit(lineSpace, p));
    }

    @Override
    public void setDefaultTab(float rowSpace) {

        Vector vec = new Vector(5);
        vec.add(null);
        vec.add(null);
        vec.add(Integer.valueOf(0));
        vec.add(Float.valueOf(rowSpace));
        vec.add(null);
        // The handle array is null, so the width is applied without a paragraph range.
        owner.view.getActionHandler().applyParagraphFormat(owner.view, vec, null);
    }

    @Override
    public float getDefaultTab() {
        List results = ParagraphFormats.getDefaultFormat(owner.view);
        // The default tab width is read from slot 5 of the default format list and unboxed from a
        // Float.
        return (Float) results.get(5);
    }

    /**
     * Returns null for a null style; otherwise returns the position, alignment and leader encoded
     * by AttributeUtil.createTab.
     */
    private short[] createTabData(TabStop style) {
        short[] stylesSetting = null;
        if (style != null) {
            stylesSetting = AttributeUtil.createTab(style.getPosition(),
                    style.getAlignment(), style.getLeader());
        }
        return stylesSetting;
    }

    @Override
    public DocumentView getView() {
        return owner.view;
    }

    /**
     * Delegates to the owner, so positions come from the same source the range methods use.
     */
    @Override
    public long getParagraphStart(int aRowIndex) {
        return owner.getParagraphStart(aRowIndex);
    }

}
