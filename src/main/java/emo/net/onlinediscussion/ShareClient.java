package emo.net.onlinediscussion;

/**
 * The class type of ShareClient.
 */
public class ShareClient {
}
