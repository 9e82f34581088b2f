package app.shape;

/**
 * The undo record of a table deleted by a sheet edit (rows or columns deleted over it): undo puts
 * the table back on its workbook's table list, redo takes it off again. The main control is kept
 * for the views the change touches.
 */
public class TableDeleteEdit extends RegionData {

    private final emo.system.AppContext context;

    public TableDeleteEdit(emo.system.AppContext context, SheetTableView table, boolean created) {
        super(table.getTableList(), table, created);
        this.context = context;
    }

    public emo.system.AppContext getContext() {
        return context;
    }
}
