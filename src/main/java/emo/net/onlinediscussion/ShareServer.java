package emo.net.onlinediscussion;

/**
 * The class type of ShareServer.
 */
public class ShareServer {
    public static Object instance(Object value) {
        return null;
    }
}
