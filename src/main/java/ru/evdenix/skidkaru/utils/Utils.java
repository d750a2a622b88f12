/*
 * Static helpers for display code: joining string lists with HTML or newline breaks, checking
 * Google Play services, formatting doubles with a dot separator, returning a ruble symbol, and
 * choosing Russian plural endings for a count.
 */
package ru.evdenix.skidkaru.utils;

import android.os.Build;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import ru.evdenix.skidkaru.App;

public final class Utils {

    public static final int FLAG_HTML = 0;
    public static final int FLAG_TEXT = 1;

    private Utils() {

    }

    /**
     * Each non-empty item is followed by its separator, the last one included: ["a", null, "b"]
     * with FLAG_TEXT gives "a\nb\n". Any other flag adds no separator; a null or empty list gives
     * "".
     */
    public static String listAttrToString(List<String> listAttr, int flag) {


        if (listAttr != null && listAttr.size() > 0) {

            StringBuilder str = new StringBuilder();

            for (String item : listAttr) {
                if (item != null && !item.isEmpty()) {
                    str.append(item);
                    if (flag == FLAG_HTML) {
                        str.append("<br>");
                    } else if (flag == FLAG_TEXT) {
                        str.append("\n");
                    }
                }
            }

            return str.toString();

        } else {
            return "";
        }

    }

    public static boolean checkPlayServices() {
        // Only a SUCCESS status counts as available; every other status returns false.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(App.getInstanceApp())
                != ConnectionResult.SUCCESS) {
            return false;
        }
        return true;
    }

    public static String doubleToStringFormatDecimal(double input) {
        return doubleToStringFormatDecimal(input, "0.00");
    }

    public static String doubleToStringFormatDecimal(double input, String pattern) {

        // The ru_RU symbols are kept but the decimal separator is forced to a dot, so 1234.5 with
        // "0.00" gives "1234.50".
        NumberFormat nf = NumberFormat.getNumberInstance(new Locale("ru", "RU"));
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(new Locale("ru", "RU"));
        symbols.setDecimalSeparator('.');
        ((DecimalFormat) nf).applyPattern(pattern);
        ((DecimalFormat) nf).setDecimalFormatSymbols(symbols);

        return nf.format(input);
    }

    public static String getCurrencyRubStr() {
        // Above API level 19 the literal sign is returned; older versions ask Currency for the
        // locale's symbol.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            return "₽";
        } else {
            return Currency.getInstance(new Locale("ru", "RU")).getSymbol();
        }
    }

    /**
     * Example: 21 gives offset 1 and "", 3 gives "а", 12 gives 0 and "ов", 25 gives 5 and "ов".
     */
    public static String getEndingWordByCount2(int count) {
        Map<Integer, String> word = new HashMap<>();

        word.put(1, "");
        word.put(2, "а");
        word.put(3, "а");
        word.put(4, "а");

        int key = offset(count);

        return word.containsKey(key) ? word.get(key) : "ов";
    }

    // last digit relevant for Russian plural forms, 0 for the 10..20 range
    private static int offset(int count) {
        count = Math.abs(count);
        int lastNumberDecline = count % 100;
        // Multiples of 100 and endings 10 to 20 map to 0, which has no entry in the map: 112 ends
        // in 12 and gets "ов".
        if (lastNumberDecline < 1 || (lastNumberDecline >= 10 && lastNumberDecline <= 20)) {

            return 0;
        }
        return count % 10;
    }

    /**
     * Compares the whole count, not its last digit, so 21 gets "ов" here but "" from
     * getEndingWordByCount2.
     */
    public static String getEndingWordByCount(int count) {
        if (count == 1)
            return "";
        else if (count >= 2 && count <= 4)
            return "а";
        else
            return "ов";
    }
}
