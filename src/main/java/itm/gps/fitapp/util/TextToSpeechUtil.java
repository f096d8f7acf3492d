/*
 * Builds a spoken phrase for a duration from localized string resources. Hour, minute and second
 * texts are built separately and then joined, and formatForWatch can turn running totals into the
 * remainder within the next larger unit.
 */
package itm.gps.fitapp.util;

import android.content.Context;

import itm.gps.R;

public class TextToSpeechUtil {

	public static String getWatchVoiceOutput(Context context, int hours, int minutes, int seconds, 
			boolean formatForWatch ){
		
		StringBuilder result = new StringBuilder();
		
		String hoursText = getHoursText( context, hours);
		// Passing hoursText != null means a nonzero hour count, so zero minutes are still spoken
		// after an hour.
		String minutesText = getMinutesText( context, minutes, hours, hoursText != null, formatForWatch);
		String secondsText = getSecondsText( context, seconds, minutes, formatForWatch);
		
		if( hoursText != null)
			result.append( hoursText);
		if( minutesText != null)
			result.append( minutesText);

		// Seconds are always spoken, even when zero.
		result.append( secondsText+" ... ");
		
		return result.toString();

	}
	
	public static String getHoursText( Context context, int hours){

		if( hours == 1){
			return ""+context.getString( R.string.voice_output_text_one)+" "+ context.getString( R.string.voice_output_text_hour)+" ";
		}else if( hours == 0){
			return null;
		} else
			return ""+hours+" "+ context.getString( R.string.voice_output_text_hours)+" ";

	}
	
	public static String getMinutesText( Context context, int minutes, int hours, boolean hourSet, 
			boolean formatForWatch){

		int correctedMinutes = minutes;
		if( formatForWatch)
			correctedMinutes = formatForWatch( hours, minutes);
			
		if( correctedMinutes == 1){
			return ""+context.getString( R.string.voice_output_text_one)+" "+ context.getString( R.string.voice_output_text_minute)+" ";
		} else if( correctedMinutes == 0 && hourSet == false){
			return null;
		} else
			return ""+correctedMinutes+" "+ context.getString( R.string.voice_output_text_minutes)+" ";

	}
	
	public static String getSecondsText( Context context, int seconds, int minutes, 
			boolean formatForWatch){

		int correctedSeconds = seconds;
		if( formatForWatch)
			correctedSeconds =  formatForWatch( minutes, seconds);
			
		if( correctedSeconds == 1){
			return ""+context.getString( R.string.voice_output_text_one)+" "+ context.getString( R.string.voice_output_text_second)+" ";
		} else
			return ""+correctedSeconds+" "+ context.getString( R.string.voice_output_text_seconds)+" ";

	}
	
	/**
	 * Subtracts 60 for each whole larger unit. For example, 2 and 135 give 15. Both arguments must
	 * be totals over the same span, and a larger unit below 1 leaves the value unchanged.
	 */
	public static int formatForWatch(int minutesOrHours, int secondsOrMinutes) {
		int ret;
		if (minutesOrHours >= 1)
			ret = secondsOrMinutes
					- (minutesOrHours * 60);
		else
			ret = secondsOrMinutes;

		return ret;
	}
}
