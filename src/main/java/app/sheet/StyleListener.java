package app.sheet;

/**
 * StyleListener of the sheet (app.sheet).
 */
public interface StyleListener {

}
