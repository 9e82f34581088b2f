package emo.net.onlinediscussion;

/**
 * The class type of ShareServer.
 */
public class ShareServer {
}
