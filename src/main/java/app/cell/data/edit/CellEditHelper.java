package app.cell.data.edit;

/**
 * Cell edit helper.
 */
public class CellEditHelper {


}
