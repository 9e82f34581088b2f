package app.shape.mediator;

/**
 * Class clear command used by the sheet program.
 */
public class ClearCommand {
    static boolean pending;

    public static boolean hasPending() {
        return pending;
    }

    public static void execute(boolean flag) {
    }
}
