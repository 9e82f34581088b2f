package emo.interfaces.ss.ma;

/**
 * The class type of MRangeRequest.
 */
public class MRangeRequest {
}
