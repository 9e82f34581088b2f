package emo.net.onlinediscussion;

/**
 * The class type of ShareClient.
 */
public class ShareClient {
    public static Object instance(Object value) {
        return null;
    }
}
