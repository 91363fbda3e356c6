package unnamed;

import android.icu.text.Transliterator;

import java.util.Locale;

/**
 * Pinyin of Chinese text (through the platform's Han-Latin transliteration), lower case, tones and spaces removed;
 * other letters and digits stay as they are.
 */
public class PinyinUtil {

    private static Transliterator transliterator;

    public static synchronized String getPinyin(String text) {
        if (text == null) {
            return "";
        }
        if (transliterator == null) {
            transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
        }
        return transliterator.transliterate(text).replace(" ", "").toLowerCase(Locale.ROOT);
    }
}
