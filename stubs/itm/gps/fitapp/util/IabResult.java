/*
 * Stand-in for the in-app billing helper's IabResult (itm.gps.fitapp.util, the Google Play
 * in-app billing client). The billing service cannot be had here and is not rebuilt: this
 * is the plain outcome of a call to the stand-in IabHelper.
 */
package itm.gps.fitapp.util;

/**
 * The outcome of a billing call: a Google Play billing response code and a message.
 */
public class IabResult {

	private final int response;
	private final String message;

	/**
	 * @param response a billing response code, e.g. {@link IabHelper#BILLING_RESPONSE_RESULT_OK}
	 * @param message what happened
	 */
	public IabResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	public boolean isSuccess() {
		return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "IabResult: " + message + " (response: " + response + ")";
	}
}
