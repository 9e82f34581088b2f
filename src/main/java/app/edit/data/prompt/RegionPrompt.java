package app.edit.data.prompt;

/**
 * Class region prompt used by the sheet program.
 */
public class RegionPrompt {
    public static int show(Object objectValue, boolean flag) {
        return 0;
    }
}
