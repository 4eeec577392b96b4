package sdk.wappier.com.utils;

import java.util.Currency;

public class WappierHelper {

    /**
     * True for a currency code that ISO 4217 knows, such as "EUR".
     */
    public static boolean isCurrencyCode(String currencyCode) {
        try {
            Currency.getInstance(currencyCode);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
