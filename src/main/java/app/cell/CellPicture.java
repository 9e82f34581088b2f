package app.cell;

/**
 * Cell picture.
 */
public class CellPicture {


}
