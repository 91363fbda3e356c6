package unnamed;

/**
 * The app's language policy: whether the user may change the language (LocaleHelper) or the app shows English only.
 */
public class AppConfig2 {

    public static LanguageMode languageMode = LanguageMode.LANGUAGE_MODIFIABLE;

    public enum LanguageMode { LANGUAGE_MODIFIABLE, ENGLISH_ONLY }
}
