package itm.gps.fitapp.dialog;

/**
 * Button callbacks that AlertBox invokes on its context, one for each kind of dialog button.
 */
public interface Alert {
	public void yes();

	public void no();

	public void ok();
}
