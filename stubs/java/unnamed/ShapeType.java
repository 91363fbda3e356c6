package unnamed;

/**
 * Stand-in for the Doodle library's DoodleShape (renamed): the form of a stroke; hand writing follows the finger.
 */
public enum ShapeType {
    HAND_WRITE
}
