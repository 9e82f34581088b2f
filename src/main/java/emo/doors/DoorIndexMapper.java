package emo.doors;

/**
 * The class type of DoorIndexMapper.
 */
public class DoorIndexMapper {
}
