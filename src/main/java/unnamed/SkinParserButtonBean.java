/*
 * Serializable so SkinLoader can store it; type takes a SkinButtonType value, and every field
 * starts as null.
 */
package unnamed;

import java.io.Serializable;

/**
 * 皮肤配置中的一个按钮：类型（SkinButtonType）、打开的地址或应用、地址的签名秘钥与标题
 */
public class SkinParserButtonBean implements Serializable {

    public String type;
    public String url;
    public String secret;
    public String appid;
    public String title;
}
