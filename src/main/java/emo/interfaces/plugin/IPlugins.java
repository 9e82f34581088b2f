package emo.interfaces.plugin;

/**
 * The class type of IPlugins.
 */
public class IPlugins {
    public void doAction(int n) {
    }
}
