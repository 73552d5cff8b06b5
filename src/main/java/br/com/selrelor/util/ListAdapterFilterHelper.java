package br.com.selrelor.util;

import java.text.Normalizer;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Text search for list adapters: case and accents are ignored, so "agua" finds "Água".
 */
public abstract class ListAdapterFilterHelper {

    /**
     * True when every word of query, split on separator, is found in at least one of fields. For
     * example, fields {"Concrete slab", "A1"} match "slab a1" but not "slab b2". Null fields are
     * skipped; a query with no words matches everything.
     */
    public static boolean filter(String[] fields, String query, String separator) {
        String[] words = normalize(query).split(Pattern.quote(separator));

        for (String word : words) {
            if (word.isEmpty()) continue;

            boolean found = false;
            for (String field : fields) {
                if (field != null && normalize(field).contains(word)) {
                    found = true;
                    break;
                }
            }

            if (!found) {
                return false;
            }
        }

        return true;
    }

    private static String normalize(String text) {
        String decomposed = Normalizer.normalize(text.trim(), Normalizer.Form.NFD);
        return decomposed.replaceAll("\\p{M}", "").toLowerCase(Locale.getDefault());
    }

}
