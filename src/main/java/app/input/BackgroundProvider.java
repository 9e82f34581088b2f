package app.input;

/**
 * Class background provider used by the sheet program.
 */
public class BackgroundProvider {
    Object backgroundImage;

    public Object getBackgroundImage() {
        return backgroundImage;
    }
}
