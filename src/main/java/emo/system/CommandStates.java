package emo.system;

/** The checked and enabled states of the menu commands, by command id. */
public class CommandStates extends MenuState {
}
