/*
 * Holds the app-wide language mode, which starts as switchable in settings.
 */
package unnamed;

/**
 * 应用的界面语言方式：可在设置中切换（跟随系统或选定语言），或只显示英文（LocaleHelper）
 */
public class AppConfig2 {

    public enum LanguageMode {
        LANGUAGE_MODIFIABLE,
        ENGLISH_ONLY
    }

    public static LanguageMode languageMode = LanguageMode.LANGUAGE_MODIFIABLE;
}
