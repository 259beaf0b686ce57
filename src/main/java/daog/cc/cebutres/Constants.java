/*
 * Holds app-wide static switches and base addresses; HttpRequestHelper prefixes API_URL to every
 * relative REST path it receives.
 */
package daog.cc.cebutres;

public class Constants {
    public static boolean DEV = false;
    public static boolean NO_CONNECTION = false;
    public static boolean SHOW_DEV_PURCHASE_BUTTONS = false;

    public static String API_URL = "https://lotto-results.example/api/";
    public static String PROMO_URL = "https://lotto-results.example/promo";

    public static String NOTIFICATION_SANDBOX = "";
}
