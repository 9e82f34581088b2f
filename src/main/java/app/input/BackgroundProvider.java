package app.input;

import java.awt.Image;

/**
 * Class background provider used by the sheet program.
 */
public class BackgroundProvider {
    Image backgroundImage;

    public Image getBackgroundImage() {
        return backgroundImage;
    }
}
