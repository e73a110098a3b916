package unnamed;

/**
 * Formats prices for display.
 */
public class PriceFormatter {

    /** Groups the digits in threes with commas: "7000" gives "7,000". */
    public static String format(String price) {
        return price.replaceAll("\\B(?=(\\d{3})+(?!\\d))", ",");
    }
}
