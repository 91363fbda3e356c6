package unnamed;

/**
 * Stand-in for the Doodle library's IDoodle (renamed): a picture being drawn on with a pen of a size, shape and
 * colour; save() hands the drawn picture to the DoodleViewListener. Sizes are in the picture's pixels; one unit is
 * one dp on the screen.
 */
public interface Doodle {

    float getUnitSize();

    float getSize();

    void setSize(float size);

    void setPen(PenType pen);

    void setShape(ShapeType shape);

    void setColor(PenColor color);

    void setZoomerScale(float scale);

    void setIsDrawableOutside(boolean drawableOutside);

    void setDoodleMinScale(float scale);

    void setDoodleMaxScale(float scale);

    void save();
}
