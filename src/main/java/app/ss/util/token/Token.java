package app.ss.util.token;

/**
 * Class token used by the sheet program.
 */
public class Token {
    public int type;
    public String text;

}
