package app.doors.obj;

import app.data.book.FilterRanges;
import app.filter.ui.AdvancedFilter;

/**
 * The filter rule of one column of an auto filter: either a top/bottom rule (count, percent) or
 * up to two comparisons joined by AND or OR, or a cell/font colour rule. An advanced filter
 * uses the {@link FilterResult} subclass, which gives the list, criteria and extract ranges.
 */
public class FilterCriteria extends FilterRanges implements Cloneable {

    private boolean top;
    private int count;
    private boolean percent;
    private int firstOperator;
    private String firstValue;
    private boolean or;
    private int secondOperator;
    private String secondValue;
    private int color;
    private boolean fillColor;
    private boolean noColor;
    private boolean cellColorRule;
    private boolean fontColorRule;
    private AdvancedFilter advancedFilter;

    public FilterCriteria() {
    }

    public FilterCriteria(boolean top, int count, boolean percent, int firstOperator, String firstValue,
            boolean or, int secondOperator, String secondValue) {
        this.top = top;
        this.count = count;
        this.percent = percent;
        this.firstOperator = firstOperator;
        this.firstValue = firstValue;
        this.or = or;
        this.secondOperator = secondOperator;
        this.secondValue = secondValue;
    }

    public boolean isTop() {
        return top;
    }

    public void setTop(boolean top) {
        this.top = top;
    }

    /** Number of items (or percent) a top/bottom rule keeps. */
    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean isPercent() {
        return percent;
    }

    public void setPercent(boolean percent) {
        this.percent = percent;
    }

    public int getFirstOperator() {
        return firstOperator;
    }

    public void setFirstOperator(int firstOperator) {
        this.firstOperator = firstOperator;
    }

    public String getFirstValue() {
        return firstValue;
    }

    public void setFirstValue(String firstValue) {
        this.firstValue = firstValue;
    }

    /** True when the two comparisons are joined by OR, false for AND. */
    public boolean isOr() {
        return or;
    }

    public void setOr(boolean or) {
        this.or = or;
    }

    public int getSecondOperator() {
        return secondOperator;
    }

    public void setSecondOperator(int secondOperator) {
        this.secondOperator = secondOperator;
    }

    public String getSecondValue() {
        return secondValue;
    }

    public void setSecondValue(String secondValue) {
        this.secondValue = secondValue;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public boolean isFillColor() {
        return fillColor;
    }

    public void setFillColor(boolean fillColor) {
        this.fillColor = fillColor;
    }

    public boolean isNoColor() {
        return noColor;
    }

    public void setNoColor(boolean noColor) {
        this.noColor = noColor;
    }

    public boolean isCellColorRule() {
        return cellColorRule;
    }

    public void setCellColorRule(boolean cellColorRule) {
        this.cellColorRule = cellColorRule;
    }

    public boolean isFontColorRule() {
        return fontColorRule;
    }

    public void setFontColorRule(boolean fontColorRule) {
        this.fontColorRule = fontColorRule;
    }

    public AdvancedFilter getAdvancedFilter() {
        return advancedFilter;
    }

    public void setAdvancedFilter(AdvancedFilter advancedFilter) {
        this.advancedFilter = advancedFilter;
    }

    /** Binds the criteria to the advanced filter that applies them. */
    public void bindTo(AdvancedFilter filter) {
        this.advancedFilter = filter;
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
