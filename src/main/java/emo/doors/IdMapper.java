package emo.doors;

/**
 * The class type of IdMapper.
 */
public class IdMapper {
    public static int mapId(IdMapper idMapper1, IdMapper idMapper2, int n1, int n2, int n3) {
        return 0;
    }
}
