package billing;

import android.app.Activity;
import android.content.Context;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Stand-in for the app store's billing service (not served here): the store completes no
 * purchase, so every item stays unpaid; only a test's own call marks an item bought, for the
 * running application alone.
 */
public class StoreBilling {

    private static final Map<Context, Set<String>> bought = new WeakHashMap<>();

    private static Set<String> itemsBought(Context context) {
        Set<String> items = bought.get(context.getApplicationContext());
        if (items == null) {
            items = new HashSet<>();
            bought.put(context.getApplicationContext(), items);
        }
        return items;
    }

    /** Asks the store to buy the item and answers whether it is bought. */
    public static boolean purchase(Activity activity, String item) {
        return isPurchased(activity, item);
    }

    public static boolean isPurchased(Context context, String item) {
        return itemsBought(context).contains(item);
    }

    /** Marks the item bought: for tests only. */
    public static void markPurchased(Context context, String item) {
        itemsBought(context).add(item);
    }
}
