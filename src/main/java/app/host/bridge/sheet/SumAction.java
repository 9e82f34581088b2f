package app.host.bridge.sheet;

/**
 * Class sum action used by the sheet program.
 */
public class SumAction {
    public static void execute() {
    }
}
