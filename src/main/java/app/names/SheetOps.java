/*
 * Runs auto and advanced filters on one sheet model and reports results as int arrays. evaluate,
 * queryValues and getCellMetrics apply or query a filter, then read property 216 of the book, copy
 * it and add one to every entry; getLayout does the same with the third part of the data
 * SheetTools collects. The auto filter kept on the book's filter source is reused, or created and
 * stored there, while some methods use a fresh filter that is not kept.
 */
package app.names;

import app.doors.obj.FilterCriteria;
import app.model.sheet.FilterSource;
import app.model.sheet.SheetModel;
import app.filter.ui.AdvancedFilter;
import app.filter.ui.AutoFilter;
import emo.interfaces.ss.ma.FilterActions;
import emo.ss1.tools.SheetTools;

import java.util.Vector;

public class SheetOps implements FilterActions {
    private SheetModel book = null;
    private Vector selection = null;

    public SheetOps(SheetModel book, Vector selection) {
        this.book = book;
        this.selection = selection;
    }

    public void commit() {
        FilterSource source = this.book.getFilterSource();
        // With no filter source, a new AutoFilter is applied and then dropped instead of being
        // stored.
        if (source != null) {
            AutoFilter filter = source.getAutoFilter();
            if (filter == null) {
                filter = new AutoFilter();
                source.setAutoFilter(filter);
            }

            filter.applyFilter(this.book, this.selection);
        } else {
            (new AutoFilter()).applyFilter(this.book, this.selection);
        }

    }

    public int[] evaluate(int column, int operator, String criteria, int secondOperator, String secondCriteria, int mode) {
        FilterSource source = this.book.getFilterSource();
        AutoFilter filter;
        if (source != null) {
            filter = source.getAutoFilter();
            if (filter == null) {
                filter = new AutoFilter();
                source.setAutoFilter(filter);
            }

            // With no filter source no condition is set, but property 216 is still read and
            // returned.
            filter.setCondition(this.book, column, operator, criteria, secondOperator, secondCriteria, mode);
        }

        Object property;
        if (!((property = this.book.getProperty(216, 0)) instanceof int[])) {
            return null;
        } else {
            // Cloned before the increment so the array held in the property is left unchanged; [0,
            // 4, 7] is returned as [1, 5, 8].
            int[] result = ((int[])property).clone();

            // shift every entry up by one
            for(int i = result.length; i-- > 0; ++result[i]) {
            }

            return result;
        }
    }

    public void refresh() {
        FilterSource source = this.book.getFilterSource();
        // Does nothing when the book has no filter source.
        if (source != null) {
            AutoFilter filter = source.getAutoFilter();
            if (filter == null) {
                filter = new AutoFilter();
                source.setAutoFilter(filter);
            }

            filter.refreshFilter(this.book, source, false);
        }

    }

    public int[] queryValues(String listRange, String criteriaRange, String targetRange, boolean copy, boolean unique) {
        FilterCriteria criteria = this.book.getFilterCriteria();
        AdvancedFilter filter;
        // A new AdvancedFilter is always created; it is stored only when the book already has
        // filter criteria.
        if (criteria == null) {
            filter = new AdvancedFilter();
        } else {
            filter = new AdvancedFilter();
            criteria.setAdvancedFilter(filter);
        }

        filter.applyFilter(this.book, listRange, criteriaRange, targetRange, copy, unique);
        Object unused = null;
        Object property;
        if (!((property = this.book.getProperty(216, 0)) instanceof int[])) {
            return null;
        } else {
            int[] result = ((int[])property).clone();

            // shift every entry up by one
            for(int i = result.length; i-- > 0; ++result[i]) {
            }

            return result;
        }
    }

    public int[] getLayout() {
        Object computed = null;
        Object[] parts;
        // Needs collect to return a three-element array whose third element is an int[]; anything
        // else gives null.
        if ((computed = SheetTools.collect(this.book.getWorkbook(), this.book)) instanceof Object[] && (parts = (Object[])computed).length == 3 && parts[2] instanceof int[]) {
            int[] result = ((int[])parts[2]).clone();

            // shift every entry up by one
            for(int i = result.length; i-- > 0; ++result[i]) {
            }

            return result;
        } else {
            return null;
        }
    }

    public int[] getCellMetrics(int column, int type, int count) {
        AutoFilter filter = new AutoFilter();
        // The type is shifted by 11 before use, so type 0 selects condition 11 and type 2 selects
        // 13; this filter is not stored.
        filter.selectCondition(this.book, column, type + 11, count);
        Object property = this.book.getProperty(216, 0);
        if (!(property instanceof int[])) {
            return null;
        }

        int[] result = ((int[])property).clone();

        // shift every entry up by one
        for(int i = result.length; i-- > 0; ++result[i]) {
        }
        return result;
    }

    public int getCellIndex(int column, int type) {
        // Counts colours with a fresh AutoFilter, independent of any filter stored on the book.
        return (new AutoFilter()).getColorCount(this.book, column, type);
    }
}
