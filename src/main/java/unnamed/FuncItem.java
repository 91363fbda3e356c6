package unnamed;

/**
 * One tile of the chat's "+" panel: a local function (icon and label resources) or a server's business function
 * (logo address and title).
 */
public class FuncItem {

    private int iconRes;

    private int labelRes;

    public String logo;

    public String title;

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public int getLabelRes() {
        return labelRes;
    }

    public void setLabelRes(int labelRes) {
        this.labelRes = labelRes;
    }
}
