package emo.doors.account;

import emo.doors.DocumentModel;

/**
 * The class type of UserNames.
 */
public class UserNames {
    public static String userName(DocumentModel documentModel) {
        return null;
    }

    public static String defaultUserName(DocumentModel documentModel) {
        return null;
    }
}
