/*
 * Maps the average cycling speed in km/h to a MET value through fixed speed bands; the base
 * class's getCalories multiplies it by weight and hours.
 */
package itm.gps.fitapp.activitycategory;

import android.content.Context;

/**
 * Cycling; Calculates the MET Value according to Methods 
 */

public class Cycling extends ActivityCategory {

	public Cycling(Context context) {
		super(context);
		// Type 1 is the code getStatType turns into a Cycling instance.
		setType(1);
	}

	@Override
	public double getMet() {

		double met;
		
		// Bounds are exclusive, so a speed of exactly 15 km/h matches no band and takes the
		// default 3.5.
		if (getVelocity()>12 && getVelocity()<15) {
			met = 4.5;
		} else if (getVelocity()>15 && getVelocity()<18.5) {	
			met = 6.0;
		} else if (getVelocity()>18.5 && getVelocity()<21) {	
			met = 8.0;
		} else if (getVelocity()>21 && getVelocity()<24) {		
			met = 10.0;
		} else if (getVelocity()>24 && getVelocity()<28) {
			met = 12.0;
		} else if (getVelocity()>28 && getVelocity()<31) {	
			met = 14.0;
		} else if (getVelocity()>31) {
			met = 16.0;
		} else {
			met = 3.5;
		}
	

		return met;
	}

}
