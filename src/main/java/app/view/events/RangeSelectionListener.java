/*
 * Contract for applying a FilterCriteria with two flags, reading the current criteria back, and
 * refreshing.
 */
package app.view.events;

import app.doors.obj.FilterCriteria;

public interface RangeSelectionListener {
   void applySelection(FilterCriteria range, boolean firstFlag, boolean secondFlag);

   FilterCriteria getRange();

   void refresh();
}
