package emo.sheet;

import emo.doors.undo.ChangeList;

/**
 * A plugin of a workbook that hears of fills: when sheets are filled the workbook hands each
 * plugin the fill task and the change list the fill records into, so the plugin can adjust what it
 * keeps and add its own undo records. A plugin that keeps nothing over cells ignores it.
 */
public interface RegionData {

    default void fill(FillTask task, ChangeList changes) {
    }
}
