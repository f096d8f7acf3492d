/*
 * Stand-in for the in-app billing helper IabHelper (itm.gps.fitapp.util, the Google Play
 * in-app billing client). The billing service cannot be had here and is not rebuilt: this
 * stand-in answers unpaid. Setup succeeds, the inventory holds no purchase, a purchase flow
 * reports a failed result without a purchase, and no activity result is its own. Only a
 * test's own call to grantPurchaseForTest may give the user an owned purchase.
 */
package itm.gps.fitapp.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the (stand-in) store about in-app products.
 */
public class IabHelper {

	/** Google Play billing response: success. */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;

	/** Google Play billing response: the requested product cannot be bought. */
	public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;

	/** Told when setup has finished. */
	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	/** Told the owned items once they are known. */
	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	/** Told how a purchase went; the purchase is null when it failed. */
	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	/** Purchases granted by tests; the app never adds to it. */
	private static final List<Purchase> grantedPurchases = new ArrayList<Purchase>();

	private final Context context;
	private final String base64PublicKey;

	private boolean setupDone = false;
	private boolean disposed = false;

	/**
	 * @param context the app's context
	 * @param base64PublicKey the app's key for checking purchase signatures (unused: the
	 *            stand-in store signs nothing)
	 */
	public IabHelper(Context context, String base64PublicKey) {
		this.context = context;
		this.base64PublicKey = base64PublicKey;
	}

	/**
	 * Sets the helper up; this always succeeds.
	 */
	public void startSetup(OnIabSetupFinishedListener listener) {
		checkNotDisposed();
		if (setupDone) {
			throw new IllegalStateException("IabHelper is already set up");
		}
		setupDone = true;
		if (listener != null) {
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK,
					"Setup successful."));
		}
	}

	/**
	 * Gives the owned items: none, unless a test granted some.
	 */
	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		checkSetupDone();
		Inventory inventory = new Inventory();
		synchronized (grantedPurchases) {
			for (Purchase purchase : grantedPurchases) {
				inventory.addPurchase(purchase);
			}
		}
		if (listener != null) {
			// The listener runs before this returns, on the caller's thread; the real helper
			// queries on a background thread and posts the result later.
			listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK,
					"Inventory refresh successful."), inventory);
		}
	}

	/**
	 * The stand-in store sells nothing: reports a failed result
	 * ({@link #BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE}) and no purchase.
	 *
	 * @param activity the activity the purchase screen would start from
	 * @param sku the product to buy
	 * @param requestCode the request code of the purchase screen
	 * @param listener told the outcome
	 * @param extraData the developer payload to send with the purchase
	 */
	public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		checkSetupDone();
		if (listener != null) {
			// Fails at once, unlike the real helper, which starts Google Play's purchase screen
			// and reports through handleActivityResult.
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE,
					"Item unavailable: the stand-in store sells nothing (" + sku + ")."), null);
		}
	}

	/**
	 * No purchase screen is ever started, so no activity result is the helper's.
	 *
	 * @return false
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	/**
	 * Ends the helper; it cannot be used afterwards.
	 */
	public void dispose() {
		setupDone = false;
		disposed = true;
	}

	/**
	 * For tests only (the app never calls it): the user owns this purchase from now on, so
	 * every later inventory holds it.
	 */
	public static void grantPurchaseForTest(Purchase purchase) {
		synchronized (grantedPurchases) {
			grantedPurchases.add(purchase);
		}
	}

	/**
	 * For tests only: removes every purchase granted by {@link #grantPurchaseForTest(Purchase)}.
	 */
	public static void clearPurchasesForTest() {
		synchronized (grantedPurchases) {
			grantedPurchases.clear();
		}
	}

	private void checkNotDisposed() {
		if (disposed) {
			throw new IllegalStateException("IabHelper was disposed");
		}
	}

	private void checkSetupDone() {
		checkNotDisposed();
		if (!setupDone) {
			throw new IllegalStateException("IabHelper is not set up");
		}
	}
}
