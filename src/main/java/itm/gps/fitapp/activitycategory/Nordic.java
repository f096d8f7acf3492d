/*
 * Chooses a Nordic walking MET value from the average speed in km/h through nine exclusive speed
 * bands, with a default for everything else.
 */
package itm.gps.fitapp.activitycategory;

import android.content.Context;

/**
 * Nordic; Calculates the MET Value according to Methods 
 */

public class Nordic extends ActivityCategory {

	public Nordic(Context context) {
		super(context);
		setType(3);
	}

	@Override
	public double getMet() {

		double met;
		
		// 5 km in one hour gives 5 km/h through init, which falls in this second band and yields
		// 4.3.
		if (getVelocity()>3.6 && getVelocity()<4.4) {
			met = 3.9;
		} else if (getVelocity()>4.4 && getVelocity()<5.1) {	
			met = 4.3;
		} else if (getVelocity()>5.1 && getVelocity()<5.6) {	
			met = 3.8;
		} else if (getVelocity()>5.6 && getVelocity()<5.9) {		
			met = 4.6;
		} else if (getVelocity()>5.9 && getVelocity()<6.5) {
			met = 6.0;
		} else if (getVelocity()>6.5 && getVelocity()<7.5) {	
			met = 6.9;
		} else if (getVelocity()>7.5 && getVelocity()<8.3) {	
			met = 8.8;
		} else if (getVelocity()>8.3 && getVelocity()<9.3) {	
			met = 10;
		} else if (getVelocity()>9.3) {
			met = 11;
		} else {
			// Speeds of 3.6 km/h or less, including 0 when duration or distance is zero, and
			// speeds exactly on a band edge take 3.
			met = 3;
		}
	

		return met;
	}

}
