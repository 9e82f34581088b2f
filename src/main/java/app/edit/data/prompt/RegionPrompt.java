package app.edit.data.prompt;

/**
 * Class region prompt used by the sheet program.
 */
public class RegionPrompt {
}
