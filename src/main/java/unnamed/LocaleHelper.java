/*
 * Works out which language and region the app shows, saves that choice, and applies it to a
 * Context. All settings live in one private SharedPreferences file: the last applied pair under
 * "defaultLanguage", the follow-system switch, a saved system pair, and a "language changed" flag.
 * applySavedLanguage and applyLanguage pick a language_country pair and pass it to applyLocale.
 * The pair depends on AppConfig2.languageMode and on whether the app follows the system language.
 * applyLocale stores any real pair and then updates resources in a way that depends on the API
 * level. The pair "Default"/"Default" means the current locale is left alone.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import java.util.Locale;

/**
 * 多语言设置修改工具类
 *      当语言设置变化时将变化状态缓存
 *      保存并读取语言设置
 */
public class LocaleHelper {
    /**
     * 获取保存的语言并应用
     * @param context 上下文参数
     * @return 根据保存的语言设置，并配合当前语言环境配置上下文，再包装成新的context
     */
    public static Context applySavedLanguage(Context context) {
        //获取保存的语言显示
        String language = getDefaultLanguage(context, "Default", "Default");
        // With nothing stored this yields "Default_Default", so strings is ["Default","Default"]
        // and applyLocale changes nothing.
        String[] strings = splitLocale(language);

        return applyLocale(context, strings[0], strings[1]);
    }

    /**
     * 更改当前语言环境，具体可以分为三种情况：
     * 1.只显示英文;
     * 2.设置-跟随系统;
     * 3.设置-多语言.
     * @param context 上下文参数
     * @param language 指定语种
     * @param country 指定地区
     * @return 根据系统语言设置，并配合当前语言环境配置上下文，再包装成新的context
     */
    public static Context applyLanguage(Context context, String language, String country) {
        // Empty arguments make getDefaultLanguage fall back to "Default_Default", so
        // savedLanguages holds either the last applied pair or two "Default" markers.
        String[] savedLanguages = splitLocale(getDefaultLanguage(context, "", ""));
        //仅显示英文
        if(AppConfig2.languageMode == AppConfig2.LanguageMode.ENGLISH_ONLY){
            // In English-only mode the passed pair is applied directly and the changed flag is
            // left as it was.
            return applyLocale(context, language, country);
        }

        //跟随系统语言
        if (isFollowSystemLanguage(context)) {
            // Nothing real has been applied yet, so there is no earlier pair to compare against
            // and the locale does not count as changed.
            if ("Default".equals(savedLanguages[0]) || "Default".equals(savedLanguages[1])) {
                //系统默认
                setLanguageChanged(context, false);
                return applyLocale(context, language, country);
            }

            // Example: saved "zh","CN" with incoming "en","US" sets the flag to true. applyLocale
            // then stores "en_US", so a second call with "en","US" resets it to false.
            if (savedLanguages[0].equals(language)&&savedLanguages[1].equals(country)) {
                //与上次保存的语言环境一致
                setLanguageChanged(context, false);
            } else {
                //系统语言与上次保存的语言环境不一致则标记为变化
                setLanguageChanged(context, true);
            }

            // applyLocale also overwrites "defaultLanguage" with this pair, which becomes the
            // reference for the next comparison.
            return applyLocale(context, language, country);
        } else {
            //多语言设置的状态下不受系统语言环境变化影响
            return applyLocale(context, savedLanguages[0], savedLanguages[1]);
        }
    }

    /**
     * 获取拆分后的语言地区数组
     */
    public static String[] splitLocale(String localeStr) {
        // A limit of -1 keeps trailing empty parts, so "en_" gives ["en",""] and not ["en"].
        // Callers read index 1, and every value this class writes is built as
        // language+"_"+country.
        return localeStr.split("_", -1);
    }

    /**
     * 获取当前的语言环境
     * 具体可以分为三种情况：
     * 1.只显示英文;
     * 2.设置-跟随系统;
     * 3.设置-多语言.
     * @param context 上下文参数
     * @return language_country
     */
    public static String getLanguage(Context context) {
        //仅显示英文
        if(AppConfig2.languageMode == AppConfig2.LanguageMode.ENGLISH_ONLY){
            // Returns the stored pair, or "en_US" when none has been stored yet.
            return getDefaultLanguage(context, "en", "US");
        }

        //跟随系统语言时，返回本地保存的系统语言环境
        if (isFollowSystemLanguage(context)) {
            // This is the pair last written by saveSystemLanguage, or "" if it never ran; the
            // device locale is not read here.
            return getSystemLanguage(context);
        }

        //手动设置语言时，直接读取保存的值即可
        return getDefaultLanguage(context, "", "");
    }

    /**
     * 获取保存的系统语言环境
     * @return language_country
     */
    public static String getSystemLanguage(Context context) {
        return getPreferences(context).getString("current_sys_language", "");
    }

    /**
     * 保存当前的系统语言环境
     * @param context 上下文参数
     * @param language 指定语种
     * @param country 指定地区
     */
    public static void saveSystemLanguage(Context context, String language, String country) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putString("current_sys_language", language+"_"+country);
        editor.apply();
    }


    /**
     * 更改应用的语言环境
     * @param context 上下文参数
     * @return 修改后的上下文参数
     */
    public static Context applyLocale(Context context, String language, String country) {
        //缓存语言设置，用于后续作为优先语言切换至该设置好的语言
        if (!language.equals("Default") && !country.equals("Default")) {
            // Stores only real pairs, so the "Default" marker never replaces a stored choice.
            saveDefaultLanguage(context, language, country);
        }

        // From API 24 the result is a new Context built from the configuration; below that the
        // resources are updated in place and the same Context is returned.
        if (Build.VERSION.SDK_INT >= 24) {
            //如果当前手机安装版本为7x及以上，就使用以下的方法来处理
            return createLocaleContext(context, language, country);
        }
        return updateLocaleLegacy(context, language, country);
    }

    /**
     * 获取默认语言国家语种包拼接的字符串：language_country
     */
    private static String getDefaultLanguage(Context context, String language, String country) {
        SharedPreferences preferences = getPreferences(context);
        // If either fallback part is empty the fallback becomes "Default_Default"; otherwise the
        // arguments are joined with "_". The fallback is used only when the key is absent.
        if(TextUtils.isEmpty(language) || TextUtils.isEmpty(country)) {
            return preferences.getString("defaultLanguage", "Default_Default");
        }
        return preferences.getString("defaultLanguage", language+"_"+country);
    }

    /**
     * 保存默认语言
     */
    private static void saveDefaultLanguage(Context context,String language,String country) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putString("defaultLanguage", language+"_"+country);
        editor.apply();
    }

    /**
     * 设置是否按照系统语言显示
     */
    public static void setFollowSystemLanguage(Context context,boolean followSystemLanguage) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putBoolean("followSysLanguage", followSystemLanguage);
        editor.apply();
    }

    /**
     * 返回是否需要跟随系统语言
     */
    public static boolean isFollowSystemLanguage(Context context) {
        // Defaults to true, so the app follows the system language until
        // setFollowSystemLanguage(false) is called.
        return getPreferences(context).getBoolean("followSysLanguage", true);
    }


    /**
     * 多语言切换开关是否切换到新的语言，供重启时是否需要设置语言有关
     */
    public static void setLanguageChanged(Context context, boolean changed) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putBoolean("LANGUAGE_CHANGED", changed);
        editor.apply();
    }

    public static boolean isLanguageChanged(Context context) {
        // Defaults to false until setLanguageChanged has written a value.
        return getPreferences(context).getBoolean("LANGUAGE_CHANGED", false);
    }

    /**
     * Android7.0以上更新语言的配置
     */
    @TargetApi(Build.VERSION_CODES.N)
    private static Context createLocaleContext(Context context, String language,String country) {
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        if (!language.equals("Default") && !country.equals("Default")) {
            Locale locale = new Locale(language,country);
            // Locale.setDefault changes the default locale for the whole process, not just this
            // Context.
            Locale.setDefault(locale);

            config.setLocale(locale);
            config.setLayoutDirection(locale);
            resources.updateConfiguration(config,resources.getDisplayMetrics());
        }
        // With "Default" values the configuration is left untouched, but it is still wrapped in a
        // new Context.
        return context.createConfigurationContext(config);
    }

    /**
     * 更新应用当前语言
     * Android7.0以下更新语言的配置
     */
    private static Context updateLocaleLegacy(Context context, String language, String country) {
        if (!language.equals("Default") && !country.equals("Default")) {
            Locale locale = new Locale(language, country);
            Locale.setDefault(locale);
            Resources resources = context.getResources();
            Configuration config = resources.getConfiguration();
            // Configuration.setLocale and setLayoutDirection only exist from API 17; older
            // versions assign the public locale field and get no layout direction.
            if (Build.VERSION.SDK_INT >= 17) {
                config.setLocale(locale);
            } else {
                config.locale = locale;
            }
            if (Build.VERSION.SDK_INT >= 17) {
                config.setLayoutDirection(locale);
            }
            resources.updateConfiguration(config, resources.getDisplayMetrics());
        }
        return context;
    }

    private static SharedPreferences getPreferences(Context context) {
        // Every key this class reads or writes lives in this one file named "locale", opened with
        // MODE_PRIVATE.
        return context.getSharedPreferences("locale", Context.MODE_PRIVATE);
    }
}
