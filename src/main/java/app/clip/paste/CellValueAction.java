package app.clip.paste;

/**
 * Cell value action.
 */
public class CellValueAction {


}
