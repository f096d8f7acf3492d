/*
 * Maps the average skating speed in km/h to a MET value through seventeen exclusive speed bands;
 * getCalories in the base class multiplies the result by weight and hours.
 */
package itm.gps.fitapp.activitycategory;

import android.content.Context;

/**
 * Skating; Calculates the MET Value according to Methods 
 */

public class Skating extends ActivityCategory {

	public Skating(Context context) {
		super(context);
		// Type 5 is the code getStatType and the icon lookups map to skating.
		setType(5);
	}

	@Override
	public double getMet() {

		double met;
		
		// 3000 m in 900 s gives 60 / (15 / 3) = 12 km/h through init, which lands in the 11.8 to
		// 12.3 band and yields 4.3.
		if (getVelocity()>6.5 && getVelocity()<7.5) {
			met = 2.3;
		} else if (getVelocity()>7.5 && getVelocity()<8.3) {	
			met = 2.8;
		} else if (getVelocity()>8.3 && getVelocity()<9.3) {	
			met = 3.1;
		} else if (getVelocity()>9.3 && getVelocity()<10.7) {		
			met = 3.4;
		} else if (getVelocity()>10.7 && getVelocity()<11.3) {
			met = 3.7;
		} else if (getVelocity()>11.3 && getVelocity()<11.8) {	
			met = 4.0;
		} else if (getVelocity()>11.8 && getVelocity()<12.3) {
			met = 4.3;
		} else if (getVelocity()>12.3 && getVelocity()<12.8) {
			met = 4.8;
		} else if (getVelocity()>12.8 && getVelocity()<13.5) {
			met = 5.2;
		} else if (getVelocity()>13.5 && getVelocity()<14.5) {
			met = 5.8;
		} else if (getVelocity()>14.5 && getVelocity()<15.5) {
			met = 6.4;
		} else if (getVelocity()>15.5 && getVelocity()<16.5) {
			met = 7;
		} else if (getVelocity()>16.5 && getVelocity()<18) {
			met = 7.5;
		} else if (getVelocity()>18 && getVelocity()<22) {
			met = 8.5;
		} else if (getVelocity()>22 && getVelocity()<25) {
			met = 10;
		} else if (getVelocity()>25 && getVelocity()<30) {
			met = 12;
		} else if (getVelocity()>30) {
			met = 14;
		} else {
			// Reached for 6.5 km/h or less, for zero speed when duration or distance is zero, and
			// for speeds exactly on a band edge such as 18 or 22.
			met = 2;
		}
	

		return met;
	}

}
