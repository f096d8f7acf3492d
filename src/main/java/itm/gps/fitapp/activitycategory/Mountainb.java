/*
 * Picks a MET value for mountain biking from the average speed in km/h through fixed bands, for
 * the base class's calorie sum.
 */
package itm.gps.fitapp.activitycategory;

import android.content.Context;

/**
 * Mountainbiking; Calculates the MET Value according to Methods 
 */

public class Mountainb extends ActivityCategory {

	public Mountainb(Context context) {
		super(context);
		// Type 4 is the code getStatType maps to a Mountainb instance.
		setType(4);
	}

	@Override
	public double getMet() {

		double met;
		
		if (getVelocity()>6 && getVelocity()<8) {
			met = 6;
		} else if (getVelocity()>8 && getVelocity()<12) {	
			met = 7.0;
		} else if (getVelocity()>12 && getVelocity()<15) {	
			met = 9.0;
		} else if (getVelocity()>15 && getVelocity()<18.5) {		
			met = 12.0;
		} else if (getVelocity()>18.5 && getVelocity()<21) {
			met = 16.0;
		} else if (getVelocity()>21 && getVelocity()<24) {	
			met = 20.0;
		} else if (getVelocity()>24) {
			met = 22.0;
		} else {
			// Speeds up to 6 km/h, zero speed from an empty activity, and speeds exactly on an
			// inner band edge such as 8 land here.
			met = 5.0;
		}
	

		return met;
	}

}
