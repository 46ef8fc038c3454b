/*
 * Chooses the application locale once from the device's default language: Turkish for "tr",
 * English for anything else. Case conversions and capitalization then use that cached choice. The
 * English variants always use the English locale, so identifiers convert the same way under
 * Turkish casing rules, where "i" upper-cases to a dotted capital.
 */
package midavia.sdautil;

import java.util.Locale;

public class LocaleUtils {
   public final static String TURKISH_LANGUAGE = "tr", TURKISH_COUNTRY = "TR";
   public final static Locale TURKISH_LOCALE = new Locale(TURKISH_LANGUAGE, TURKISH_COUNTRY);
   public final static Locale ENGLISH_LOCALE = Locale.ENGLISH;

   /**
    * Upper-cases only the first character with the chosen locale and keeps the rest unchanged, so
    * "tr" becomes "Tr".
    */
   public static String capitalize(String value) {
      String s = StringUtil.substring(value, 0, 1);
      return LocaleUtils.toUpperCaseLocale(s) + StringUtil.substringFrom(value, 1);
   }

   /**
    * Cache filled by the first getLocale call; setting it back to null makes the next call choose
    * the locale again.
    */
   protected static Locale currentLocale = null;

   public static Locale getLocale() {
      if (currentLocale != null) return currentLocale;
      currentLocale = TURKISH_LANGUAGE.equalsIgnoreCase(Locale.getDefault().getLanguage())
            ? TURKISH_LOCALE : ENGLISH_LOCALE;
      return currentLocale;
   }

   public static String getCapitalizedLanguage() {
      Locale locale = getLocale();
      if (locale == null) return null;
      return capitalize(locale.getLanguage());
   }

   public static String toLowerCaseLocale(String value) {
      if (StringUtil.isEmpty(value)) return value;
      return value.toLowerCase(getLocale());
   }

   public static String toLowerCaseEnglish(String value) {
      if (StringUtil.isEmpty(value)) return value;
      return value.toLowerCase(ENGLISH_LOCALE);
   }

   public static boolean isEnglish() {
      return ENGLISH_LOCALE.equals(getLocale());
   }

   public static String toUpperCaseLocale(String value) {
      if (StringUtil.isEmpty(value)) return value;
      return value.toUpperCase(getLocale());
   }

   public static boolean isTurkish() {
      return TURKISH_LOCALE.equals(getLocale());
   }

   public static String toUpperCaseEnglish(String value) {
      if (StringUtil.isEmpty(value)) return value;
      return value.toUpperCase(ENGLISH_LOCALE);
   }
}
