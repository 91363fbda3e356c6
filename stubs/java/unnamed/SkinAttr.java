package unnamed;

/**
 * Stand-in for Android-Skin-Loader's SkinAttr (a skin library, under the name the app calls it by): a view attribute
 * ("background", "textColor") taken from a skin resource.
 */
public class SkinAttr {

    public final String attrName;
    public final int attrValueRefId;

    public SkinAttr(String attrName, int attrValueRefId) {
        this.attrName = attrName;
        this.attrValueRefId = attrValueRefId;
    }
}
