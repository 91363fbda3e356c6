/*
 * String values for a skin button's type field: a web address or an app-centre app.
 */
package unnamed;

/**
 * 皮肤按钮的类型：打开网页地址，或打开应用中心的应用
 */
public class SkinButtonType {

    public static final String URL = "url";
    public static final String APP = "app";
}
