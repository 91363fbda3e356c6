/*
 * Serializable so SkinLoader can store it; both colours start as empty strings, not null.
 */
package unnamed;

import java.io.Serializable;

/**
 * 皮肤配置：标题栏的背景色与文字颜色（#RRGGBB，空为默认）
 */
public class SkinParserBean implements Serializable {

    public String titleBgColor = "";
    public String titleTextColor = "";
}
