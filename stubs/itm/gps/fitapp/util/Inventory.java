/*
 * Stand-in for the in-app billing helper's Inventory (itm.gps.fitapp.util, the Google Play
 * in-app billing client). The billing service cannot be had here and is not rebuilt: the
 * stand-in inventory holds no purchase unless a test granted one through
 * IabHelper.grantPurchaseForTest.
 */
package itm.gps.fitapp.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The items the user owns, by SKU.
 */
public class Inventory {

	private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

	Inventory() {
	}

	/**
	 * Filled by the stand-in IabHelper only.
	 */
	void addPurchase(Purchase purchase) {
		purchases.put(purchase.getSku(), purchase);
	}

	/**
	 * @return the purchase of the SKU, or null if it is not owned
	 */
	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}
}
