/*
 * Splits the address on commas, trims each part, folds inner white space to one space and rejoins
 * the non-empty parts with ", ". For example, " a,,  b  c " becomes "a, b c".
 */
package unnamed;

/**
 * Tidies an address from the server for display: trims it, folds runs of white space and drops
 * empty parts between commas.
 */
public class AddressFormatter {
    public static String format(String address) {
        StringBuilder out = new StringBuilder();
        for (String part : address.split(",")) {
            String text = part.trim().replaceAll("\\s+", " ");
            if (!text.isEmpty()) {
                out.append(out.length() == 0 ? "" : ", ").append(text);
            }
        }
        return out.toString();
    }
}
