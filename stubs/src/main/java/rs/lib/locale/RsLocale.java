// Replacement: small working replacement of the maker's utility library (rs.lib).
package rs.lib.locale;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Translation tables by language code (as Locale.getLanguage() gives it). get looks a key up in
 * the table of the current default locale; with no table, or no entry, it returns the key.
 */
public class RsLocale {
	private static final HashMap<String, Map<String, String>> ourTables = new HashMap<String, Map<String, String>>();

	public static synchronized void putTable(String language, Map<String, String> table) {
		ourTables.put(language, table);
	}

	public static synchronized String get(String key) {
		Map<String, String> table = ourTables.get(Locale.getDefault().getLanguage());
		if (table == null) return key;
		String value = table.get(key);
		return value != null ? value : key;
	}
}
