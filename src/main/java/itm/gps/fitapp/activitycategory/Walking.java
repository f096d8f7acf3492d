/*
 * Maps the average walking speed in km/h to a MET value through eight exclusive speed bands for
 * the base class's calorie sum.
 */
package itm.gps.fitapp.activitycategory;

import android.content.Context;

/**
 * Walking; Calculates the MET Value according to Methods 
 */

public class Walking extends ActivityCategory {

	public Walking(Context context) {
		super(context);
		setType(2);
	}

	@Override
	public double getMet() {

		double met;
		
		// 4 km in one hour gives 60 / (60 / 4) = 4 km/h through init, so 3.0.
		if (getVelocity()>3.6 && getVelocity()<4.4) {
			met = 3.0;
		} else if (getVelocity()>4.4 && getVelocity()<5.1) {	
			met = 3.3;
		} else if (getVelocity()>5.1 && getVelocity()<5.6) {	
			met = 3.8;
		} else if (getVelocity()>5.6 && getVelocity()<5.9) {		
			met = 4.3;
		} else if (getVelocity()>5.9 && getVelocity()<6.5) {
			met = 5.0;
		} else if (getVelocity()>6.5 && getVelocity()<7.5) {	
			met = 6.3;
		} else if (getVelocity()>7.5 && getVelocity()<8.3) {	
			met = 8.0;
		} else if (getVelocity()>8.3) {	
			met = 9;
		} else {
			// Speeds of 3.6 km/h or less, zero speed from an empty activity, and speeds exactly on
			// a band edge take 2.5.
			met = 2.5;
		}
	

		return met;
	}

}
