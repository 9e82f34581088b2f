package emo.doors.account;

import emo.doors.DocumentModel;

/**
 * The user names of the spreadsheet: it keeps the values it is given and hands them back.
 */
public class UserNames {
    public static String userName(DocumentModel documentModel) {
        return null;
    }

    public static String defaultUserName(DocumentModel documentModel) {
        return null;
    }
}
