package unnamed;

/**
 * Stand-in for the Doodle library's DoodlePen (renamed): what a stroke puts down; the brush paints.
 */
public enum PenType {
    BRUSH
}
