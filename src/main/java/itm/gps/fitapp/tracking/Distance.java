package itm.gps.fitapp.tracking;

import com.google.android.gms.maps.model.LatLng;

import itm.gps.fitapp.timer.ActivityTimer;

import java.util.Vector;

/**
 * Collects GPS fixes in order and derives the path length and per-split paces.
 */
public class Distance {
	
	/**
	 * Number of the next split to report; starts at 1 so the first split fires after the first
	 * full unit.
	 */
	private int counter = 1;
	private float minutes;
	private float seconds;
	private float previousSeconds = 0f;
	private String time = "00:00";
	
	private ActivityTimer timer = new ActivityTimer();
 
    private Vector<LatLng> positions = new Vector<LatLng>();
	
	public void addPosition(double latitude, double longitude) {
		this.positions.add( new LatLng(latitude, longitude));
	}

	/**
	 * Returns the current distance.
	 * @return float
	 * */
	public float getDistance() {
		float distance = 0;
		int len = this.positions.size();
		if (len > 1) {
			// Sums great-circle legs between consecutive fixes; fewer than two fixes gives 0.
			for (int i = 0; i<len-1; i++) {
				distance = (float) (calculateDistance(
											positions.get(i).latitude, positions.get(i).longitude,
											positions.get(i+1).latitude, positions.get(i+1).longitude) + distance);
			}
		}
		return distance;
	}
	
	/**
	 * Returns min/km or min/mi in current pause.
	 * @return String
	 * */
	public String getPace(int pauseTime) {
		int distance = (int) this.getDistance();
		int tmpDistance = distance/1000;
		// Fires once per completed kilometre; only one split advances per call even if several
		// units were crossed.
		if (tmpDistance>=counter) {
			
			// Split duration is the time since the previous split, in the caller's seconds.
			seconds = pauseTime - this.previousSeconds;
			minutes = seconds/60f;
			
			// Returns the last split text until the next unit is completed; initially "00:00".
			this.time = this.timer.getTime((int) seconds,(int) minutes);
			this.previousSeconds = pauseTime;
			counter++;
		}
		return this.time;
	}
	
	/**
	 * Returns min/km or min/mi in current pause.
	 * @return String
	 * */
	public String getPaceMiles(int pauseTime) {
		int distance = (int) this.getDistance();
		// 1609 m per mile, truncated.
		int tmpDistance = distance/1609;
		if (tmpDistance>=counter) {
			
			seconds = pauseTime - this.previousSeconds;
			minutes = seconds/60f;
			
			this.time = this.timer.getTime((int) seconds,(int) minutes);
			this.previousSeconds = pauseTime;
			counter++;
		}
		return this.time;
	}
	
	/**
	 * Returns seconds from last split.
	 * @return float
	 * */
	public float getPaceSeconds() {
		return this.seconds;
	}
	
	/**
	 * Returns minutes from last split.
	 * @return float
	 * */
	public float getPaceMinutes() {
		return this.minutes;
	}
	
	/**
	 * Returns the current number of registered positions.
	 * @return double
	 * */
	public double getSize() {
		return this.positions.size();
	}
	
	/**
	 * Returns the current positions.
	 * @return Vector<LatLng>
	 * */
	public Vector<LatLng> getPositions() {
		return this.positions;
	}
	
	/**
	 * Calculates the distance between two geographical positions.
	 * @param double
	 * @param double
	 * @param double
	 * @param double
	 * @return distance
	 */
	public static double calculateDistance(double latitude1, 
                                           double longitude1, 
                                           double latitude2, 
                                           double longitude2) {
		
		// Degrees per radian, used to convert inputs to radians.
		double pk = 180 / Math.PI;
		double a1 = latitude1 / pk;
		double a2 = longitude1 / pk;
		double b1 = latitude2 / pk;
		double b2 = longitude2 / pk;
	
		double t1 = Math.cos(a1) * Math.cos(a2) * Math.cos(b1) * Math.cos(b2);
		double t2 = Math.cos(a1) * Math.sin(a2) * Math.cos(b1) * Math.sin(b2);
		double t3 = Math.sin(a1) * Math.sin(b1);
		// rounding can push the sum slightly above 1 for identical positions
		double tt = Math.acos(Math.min(1.0, t1 + t2 + t3));
		
		// Earth radius in metres, so the result is in metres.
		return 6366000.0 * tt;
	}

}
