// Replacement: small working replacement of the maker's utility library (rs.lib).
package rs.lib.locale;

/**
 * Translates through RsLocale.
 */
public class Translator {
	public static String get(String key) {
		return RsLocale.get(key);
	}

	public static String translate(String key) {
		return RsLocale.get(key);
	}
}
