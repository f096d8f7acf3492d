/*
 * Maps the average running speed in km/h to a MET value through fourteen exclusive speed bands,
 * which the base class turns into calories.
 */
package itm.gps.fitapp.activitycategory;

import android.content.Context;

/**
 * Running; Calculates the MET Value according to Methods 
 */

public class Running extends ActivityCategory {

	public Running(Context context) {
		super(context);
		// Type 0 is also what getStatType falls back to for unknown types.
		setType(0);
	}

	@Override
	public double getMet() {

		double met;
		
		// Each getVelocity call reruns init, recomputing speed from duration and distance; 1800 s
		// over 5000 m gives 10 km/h, so 10.0, and 70 kg over half an hour gives 350 kcal.
		if (getVelocity()>5.9 && getVelocity()<6.5) {
			met = 5.0;
		} else if (getVelocity()>6.5 && getVelocity()<7.5) {	
			met = 6.3;
		} else if (getVelocity()>7.5 && getVelocity()<8.3) {	
			met = 8.0;
		} else if (getVelocity()>8.3 && getVelocity()<9.3) {		
			met = 9.0;
		} else if (getVelocity()>9.3 && getVelocity()<10.7) {
			met = 10.0;
		} else if (getVelocity()>10.7 && getVelocity()<11.3) {	
			met = 11.0;
		} else if (getVelocity()>11.3 && getVelocity()<11.8) {
			met = 11.5;
		} else if (getVelocity()>11.8 && getVelocity()<12.3) {
			met = 12.5;
		} else if (getVelocity()>12.3 && getVelocity()<12.8) {
			met = 13.5;
		} else if (getVelocity()>12.8 && getVelocity()<13.5) {
			met = 14.0;
		} else if (getVelocity()>13.5 && getVelocity()<14.5) {
			met = 15.0;
		} else if (getVelocity()>14.5 && getVelocity()<15.5) {
			met = 16.0;
		} else if (getVelocity()>15.5 && getVelocity()<16.5) {
			met = 18.0;
		} else if (getVelocity()>16.5) {
			met = 19;
		} else {
			// Covers 5.9 km/h or less and any speed exactly on a band edge, such as 6.5.
			met = 4.5;
		}
	

		return met;
	}

}
