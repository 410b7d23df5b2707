package oracle.opatch.opatchsdk;

import java.util.Locale;

/**
 * Converts between the language code of a patch, as kept in the patch
 * metadata ("fr", "zh_CN", ...), and a Locale.
 */
public class OPatchPatchLanguage
{
    private OPatchPatchLanguage()
    {
    }

    /**
     * Returns the Locale of a language code. The part before '_' is the
     * language, the part after it the country.
     */
    protected static Locale getLangLocale(String lang)
    {
        // Null and empty codes both mean no language. getLanguageCode turns the resulting null
        // Locale into "en".
        if (lang == null || lang.equals(""))
        {
            return null;
        }
        // Only the first '_' splits. "zh_CN" gives ("zh", "CN"), and "a_b_c" gives country "b_c".
        int sep = lang.indexOf('_');
        if (sep < 0)
        {
            return new Locale(lang);
        }
        return new Locale(lang.substring(0, sep), lang.substring(sep + 1));
    }

    /**
     * Returns the language code of a Locale. A patch without a language has no
     * Locale and is an English ("en") patch.
     */
    protected static String getLanguageCode(Locale locale)
    {
        if (locale == null)
        {
            return "en";
        }
        String country = locale.getCountry();
        if (country == null || country.equals(""))
        {
            return locale.getLanguage();
        }
        // Inverse of getLangLocale for two-part codes, so new Locale("zh", "CN") gives "zh_CN"
        // again.
        return locale.getLanguage() + "_" + country;
    }
}
