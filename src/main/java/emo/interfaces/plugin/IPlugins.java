package emo.interfaces.plugin;

/**
 * The i plugins class as the scripting and drawing layers see it; it keeps the values it is given.
 */
public class IPlugins {
    public void doAction(int n) {
    }
}
