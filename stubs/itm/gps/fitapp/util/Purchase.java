/*
 * Stand-in for the in-app billing helper's Purchase (itm.gps.fitapp.util, the Google Play
 * in-app billing client). The billing service cannot be had here and is not rebuilt: the
 * stand-in store sells nothing, so a Purchase only exists when a test makes one.
 */
package itm.gps.fitapp.util;

/**
 * A bought item: its product id (SKU) and the developer payload sent with the purchase.
 */
public class Purchase {

	private final String sku;
	private final String developerPayload;

	public Purchase(String sku, String developerPayload) {
		this.sku = sku;
		this.developerPayload = developerPayload;
	}

	public String getSku() {
		return sku;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}

	@Override
	public String toString() {
		return "Purchase{sku=" + sku + "}";
	}
}
