package unnamed;

/**
 * Stand-in for the Doodle library's DoodleColor (renamed): a pen's colour.
 */
public class PenColor {

    private final int color;

    public PenColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }
}
