package emo.doors.account;

/**
 * The class type of UserNames.
 */
public class UserNames {
}
