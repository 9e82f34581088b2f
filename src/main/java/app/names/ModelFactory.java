/*
 * Creates, lists and removes conditional format rules for the cell ranges of one SheetRange. Each
 * create method builds a single FormatCondition through buildRecord, applies it to every range of
 * the view, refreshes regions, links and the document, and wraps the record in the rule class for
 * its type. getItem maps stored records back to the same classes by type code, while refresh
 * clears conditions from the view's ranges. Creating and refreshing reach the model through
 * view.getParent(), listing through view.getModel().
 */
package app.names;

import app.api.cond.FormatRules;
import app.api.cond.rules.ButtonRule;
import app.api.cond.rules.CellRule;
import app.api.cond.rules.ChartRule;
import app.api.cond.rules.FormatRule;
import app.api.cond.rules.PictureRule;
import app.api.cond.rules.RowHeaderRule;
import app.api.cond.rules.ShapeRule;
import app.model.sheet.SheetModel;
import app.sheet.data.cond.range.FormatRange;
import app.sheet.edit.Region;
import app.doors.obj.FormatCondition;
import app.doors.obj.FormatConditions;
import app.doors.obj.RuleFactory;
import app.hyperlink.LinkUtil;
import app.sheet.names.rules.ButtonRuleImpl;
import app.sheet.names.rules.CellRuleImpl;
import app.sheet.names.rules.ChartRuleImpl;
import app.sheet.names.rules.FormatRuleImpl;
import app.sheet.names.rules.PictureRuleImpl;
import app.sheet.names.rules.RowHeaderRuleImpl;
import app.sheet.names.rules.ShapeRuleImpl;
import app.sheet.names.rules.ValueConverter;
import app.border.CondFormatHandler;
import emo.doors.CellRange;
import emo.doors.DocumentModel;
import emo.sheet.PivotContainer;

import java.awt.Rectangle;
import java.util.Vector;

public class ModelFactory implements FormatRules {
    private SheetRange view = null;
    /**
     * Built once from the document's main control and used to collect the formats that cover the
     * view's ranges.
     */
    private CondFormatHandler layout = null;

    public ModelFactory(SheetRange view) {
        this.view = view;
        this.layout = new CondFormatHandler(view.getModel().getDocument().getMainControl(), null);
    }

    public FormatRule createRange(int type, int operator, int option, String first, String second) {
        SheetModel model = this.view.getParent().getModel();
        // Both text operands are converted against the view's ranges before the rule is built, and
        // the result is wrapped as a FormatRuleImpl whatever the type.
        Object firstValue = ValueConverter.convert(model, this.view.getRanges(), first);
        Object secondValue = ValueConverter.convert(model, this.view.getRanges(), second);
        return new FormatRuleImpl(model, this.buildRecord(model, type, operator, option, firstValue, secondValue));
    }

    private FormatRange buildRecord(SheetModel model, int type, int operator, int option, Object first, Object second) {
        // The condition records the view's row and column and the model's current cell along with
        // the type, operator, option and operands.
        FormatCondition condition = RuleFactory.createRuleWithOperands(model, type, operator, option, first, second, this.view.getRow(), this.view.getColumn(), model.getCurrentRow(), model.getCurrentColumn());
        FormatConditions conditions = new FormatConditions(new FormatCondition[]{condition});
        DocumentModel document = model.getWorkbook().getDocument();
        Vector ranges = this.view.getRanges();
        int count = ranges.size();
        CellRange area = new CellRange();

        for(int i = 0; i < count; ++i) {
            // Each range gets the same conditions object, applied through the model as a
            // PivotContainer, and area gathers the union of all ranges for the link refresh below.
            CellRange range = (CellRange)ranges.elementAt(i);
            int startRow = range.getStartRow();
            int startColumn = range.getStartColumn();
            int rowCount = range.getRowCount();
            int columnCount = range.getColumnCount();
            area.union(startRow, startColumn, range.getEndRow(), range.getEndColumn());
            ((PivotContainer)model).setFormatConditions(startRow, startColumn, rowCount, columnCount, conditions, false);
        }

        // Runs once after all ranges are set: condition regions are rebuilt, links in the union
        // are refreshed, a change is fired and the document is refreshed, in that order.
        model.updateRegions(model.getConditionRegions());
        LinkUtil.refreshLinksInRange(area.getStartRow(), area.getStartColumn(), area.getRowCount(), area.getColumnCount(), model);
        model.fireChange(16777216L);
        document.refresh();
        // The record holds a copy of the range vector, so later changes to the view's vector do
        // not alter it.
        Vector copy = new Vector(ranges);
        return new FormatRange(copy, condition, 0);
    }

    public void refresh() {
        SheetModel model = this.view.getParent().getModel();
        Vector ranges = this.view.getRanges();
        // Conditions are removed from every range of the view only when at least one range touches
        // an existing condition region; the change event and the document refresh happen either
        // way.
        if (this.hasOverlap(model, ranges)) {
            CellRange area = new CellRange();
            int count = ranges.size();

            for(int i = 0; i < count; ++i) {
                CellRange range = (CellRange)ranges.elementAt(i);
                int startRow = range.getStartRow();
                int startColumn = range.getStartColumn();
                int rowCount = range.getRowCount();
                int columnCount = range.getColumnCount();
                area.union(startRow, startColumn, range.getEndRow(), range.getEndColumn());
                model.removeConditions(startRow, startColumn, rowCount, columnCount);
            }

            LinkUtil.refreshLinksInRange(area.getStartRow(), area.getStartColumn(), area.getRowCount(), area.getColumnCount(), model);
        }

        model.fireChange(16777216L);
        DocumentModel document = model.getWorkbook().getDocument();
        document.refresh();
    }

    private boolean hasOverlap(SheetModel model, Vector ranges) {
        int count = ranges.size();
        Vector regions = model.getConditionRegions();
        int regionCount;
        if (regions != null && (regionCount = regions.size()) != 0) {
            for(int i = 0; i < count; ++i) {
                CellRange range = (CellRange)ranges.elementAt(i);
                // x is the range's left and y its top, width its column count and height its row
                // count; left 2, top 3, 2 columns and 1 row give Rectangle(2, 3, 2, 1).
                Rectangle bounds = new Rectangle(range.getLeft(), range.getTop(), range.getColumnCount(), range.getRowCount());

                for(int j = 0; j < regionCount; ++j) {
                    Region region = (Region)regions.elementAt(j);
                    Rectangle regionBounds = region.toRectangle();
                    if (regionBounds.contains(bounds) || regionBounds.intersects(bounds)) {
                        return true;
                    }
                }
            }

            return false;
        } else {
            return false;
        }
    }

    public int getCount() {
        // The formats are collected again on each call, and a null result counts as 0.
        Vector formats = this.layout.collectFormatsForCells(this.view.getModel(), this.view.getRanges(), false);
        return formats == null ? 0 : formats.size();
    }

    public FormatRule getItem(int index) {
        // Collects again and indexes the result, so an index outside 0 to getCount() - 1 throws
        // rather than returning null.
        FormatRange range = (FormatRange)this.layout.collectFormatsForCells(this.view.getModel(), this.view.getRanges(), false).get(index);
        if (range == null) {
            return null;
        } else {
            // Type codes match the create methods: 2 shape, 3 picture, 5 button, 6 row header, 7
            // chart; 0 and 1 give a cell rule, 4 and 8 a format rule, and any other code gives
            // null.
            switch (range.getCondition().getType()) {
                case 0:
                case 1:
                    return new CellRuleImpl(this.view.getModel(), range);
                case 2:
                    return new ShapeRuleImpl(this.view.getModel(), range);
                case 3:
                    return new PictureRuleImpl(this.view.getModel(), range);
                case 4:
                case 8:
                    return new FormatRuleImpl(this.view.getModel(), range);
                case 5:
                    return new ButtonRuleImpl(this.view.getModel(), range);
                case 6:
                    return new RowHeaderRuleImpl(this.view.getModel(), range);
                case 7:
                    return new ChartRuleImpl(this.view.getModel(), range);
            }

            return null;
        }
    }

    public RowHeaderRule createRowHeader() {
        SheetModel model = this.view.getParent().getModel();
        return new RowHeaderRuleImpl(model, this.buildRecord(model, 6, 0, 12, (Object)null, (Object)null));
    }

    public CellRule createCell(int type) {
        SheetModel model = this.view.getParent().getModel();
        // The caller's type is passed through with operator and option -1; getItem maps types 0
        // and 1 back to a cell rule.
        return new CellRuleImpl(model, this.buildRecord(model, type, -1, -1, (Object)null, (Object)null));
    }

    public ShapeRule createShape() {
        SheetModel model = this.view.getParent().getModel();
        return new ShapeRuleImpl(model, this.buildRecord(model, 2, -1, -1, (Object)null, (Object)null));
    }

    public PictureRule createPicture() {
        SheetModel model = this.view.getParent().getModel();
        return new PictureRuleImpl(model, this.buildRecord(model, 3, -1, -1, (Object)null, (Object)null));
    }

    public ButtonRule createButton() {
        SheetModel model = this.view.getParent().getModel();
        // The button rule is the only fixed rule given an operand, the text 10, which is passed
        // without conversion.
        return new ButtonRuleImpl(model, this.buildRecord(model, 5, 0, 8, "10", (Object)null));
    }

    public ChartRule createChart() {
        SheetModel model = this.view.getParent().getModel();
        return new ChartRuleImpl(model, this.buildRecord(model, 7, 0, 36, (Object)null, (Object)null));
    }
}
