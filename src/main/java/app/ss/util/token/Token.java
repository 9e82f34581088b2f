package app.ss.util.token;

import app.ref.CellRef;

/**
 * Class token used by the sheet program.
 */
public class Token {
    public int type;
    public CellRef text;

}
