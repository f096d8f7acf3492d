/*
 * Maps the average skiing speed in km/h to a MET value through fixed exclusive speed bands,
 * feeding the calorie sum in the base class.
 */
package itm.gps.fitapp.activitycategory;

import android.content.Context;

/**
 * Skiing; Calculates the MET Value according to Methods 
 */

public class Skiing extends ActivityCategory {

	public Skiing(Context context) {
		super(context);
		// Type 6 is the code getStatType turns into a Skiing instance.
		setType(6);
	}

	@Override
	public double getMet() {

		double met;
		
		// 10 km in one hour gives 10 km/h, so 9.0, and 70 kg over that hour gives 630 kcal.
		if (getVelocity()>7.5 && getVelocity()<8.3) {
			met = 7.2;
		} else if (getVelocity()>8.3 && getVelocity()<9.3) {	
			met = 8.1;
		} else if (getVelocity()>9.3 && getVelocity()<10.7) {	
			met = 9.0;
		} else if (getVelocity()>10.7 && getVelocity()<11.3) {		
			met = 10;
		} else if (getVelocity()>11.3 && getVelocity()<11.8) {
			met = 10.5;
		} else if (getVelocity()>11.8 && getVelocity()<12.3) {	
			met = 11.5;
		} else if (getVelocity()>12.3 && getVelocity()<12.8) {
			met = 12;
		} else if (getVelocity()>12.8 && getVelocity()<13.5) {
			met = 12.8;
		} else if (getVelocity()>13.5 && getVelocity()<14.5) {
			met = 13.2;
		} else if (getVelocity()>14.5 && getVelocity()<15.5) {
			met = 13.8;
		} else if (getVelocity()>15.5 && getVelocity()<16.5) {
			met = 14.2;
		} else if (getVelocity()>16.5) {
			met = 14.9;
		} else {
			// Below 7.5 km/h, at zero speed, and exactly on a band edge the value is 6.5.
			met = 6.5;
		}
	

		return met;
	}

}
