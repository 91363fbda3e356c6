package unnamed;

/**
 * 皮肤配置的种类（SkinLoader 按种类读取）
 */
public enum ParserType {
    SKIN
}
