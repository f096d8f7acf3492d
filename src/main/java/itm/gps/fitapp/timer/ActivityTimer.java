package itm.gps.fitapp.timer;

import itm.gps.fitapp.util.TextToSpeechUtil;
import itm.gps.fitapp.util.TimeUtil;

/**
 * Stopwatch that measures active time; all fields are epoch milliseconds, with startTime 0 meaning
 * never started.
 */
public class ActivityTimer {

	private long startTime = 0;
	private long stopTime = 0;
	private long pauseTime = 0;
	/**
	 * Shared scratch slot overwritten by every getter, so its value only reflects the last call.
	 */
	private int elapsed = 0;
	private boolean running = false;

	public boolean isRunning() {
		return this.running;
	}

	public void setRunning(boolean bool) {
		this.running = bool;
	}

	/**
	 * Starts or resumes the timer.
	 */
	public void start() {
		// A zero startTime marks a fresh timer; a later start of a stopped timer counts the gap
		// since stopTime as pause, and a start while running changes nothing.
		if (this.startTime == 0) {
			this.startTime = System.currentTimeMillis();
		} else if (!this.running) {
			// Adds the idle gap since the last stop, so active time excludes it.
			this.pauseTime = pauseTime + (System.currentTimeMillis() - this.stopTime);
		}
		this.running = true;
	}

	/**
	 * Stopps the timer.
	 */
	public void stop() {
		// Stopping twice in a row counts the time between the two stops as pause as well; a timer
		// that has not started yet has no pause.
		if (!this.running && this.startTime != 0) {
			this.pauseTime = this.pauseTime + (System.currentTimeMillis() - this.stopTime);
		}
		// Must follow the pause update, which still needs the previous stopTime.
		this.stopTime = System.currentTimeMillis();
		this.running = false;
	}

	/**
	 * Reset all relevant data.
	 */
	public void reset() {
		// After reset the next start() takes a new startTime instead of counting a pause.
		this.startTime = 0;
		this.stopTime = 0;
		this.pauseTime = 0;
		this.running = false;
	}

	/**
	 * Get seconds of elapsed time (without pause time).
	 * 
	 * @return int
	 */
	public int getSeconds() {
		if (this.running) {
			// While running, active time runs up to now; e.g. started 90000 ms ago with 30000 ms
			// pause gives 60 seconds.
			this.elapsed = (int) ((System.currentTimeMillis() - this.startTime - this.pauseTime) / 1000);
		} else {
			// When stopped the value freezes at stopTime; before any start both are 0 and this
			// gives 0.
			this.elapsed = (int) ((this.stopTime - this.startTime - this.pauseTime) / 1000);
		}
		return this.elapsed;
	}

	/**
	 * Get minutes of elapsed time (without pause time).
	 * 
	 * @return int
	 */
	public int getMinutes() {
		if (this.running) {
			// Total minutes, not the minutes field of a clock; 3700 s active gives 61.
			this.elapsed = (int) ((System.currentTimeMillis() - this.startTime - this.pauseTime) / 1000 / 60);
		} else {
			this.elapsed = (int) ((this.stopTime - this.startTime - this.pauseTime) / 1000 / 60);
		}
		return this.elapsed;
	}

	/**
	 * Get hours of elapsed time (without pause time).
	 * 
	 * @return int
	 */
	public int getHours() {
		if (this.running) {
			// Whole hours, truncated; 7199 s gives 1.
			this.elapsed = (int) ((System.currentTimeMillis() - this.startTime - this.pauseTime) / 1000 / 60 / 60);
		} else {
			this.elapsed = (int) ((this.stopTime - this.startTime - this.pauseTime) / 1000 / 60 / 60);
		}
		return this.elapsed;
	}

	/**
	 * Get seconds of elapsed pause time.
	 * 
	 * @return int
	 */
	public int getPauseSeconds() {
		this.elapsed = (int) (this.pauseTime / 1000);
		return this.elapsed;
	}

	/**
	 * Get minutes of elapsed pause time.
	 * 
	 * @return int
	 */
	public int getPauseMinutes() {
		this.elapsed = (int) (this.pauseTime / 1000 / 60);
		return this.elapsed;
	}

	/**
	 * Get hours of elapsed pause time.
	 * 
	 * @return int
	 */
	public int getPauseHours() {
		this.elapsed = (int) (this.pauseTime / 1000 / 60 / 60);
		return this.elapsed;
	}

	/**
	 * Get elapsed time (without pause time) formatted 
	 * in <hour>:<min>:<sec> respectively <min>:<sec>.
	 * 
	 * @return String
	 **/
	public String getTime() {
		// Passes totals; calTime subtracts the larger units to get clock fields.
		return calTime(getSeconds(), getMinutes(), getHours());
	}

	/**
	 * Get elapsed time formatted in <hour>:<min>:<sec> 
	 * respectively <min>:<sec>.
	 * 
	 * @return String
	 **/
	public String getTime(int sec, int min, int hours) {
		return calTime(sec, min, hours);
	}

	public String getTime(int sec, int min) {
		return calTime(sec, min);
	}

	/**
	 * Get pause time formatted in <hour>:<min>:<sec> respectively <min>:<sec>.
	 * 
	 * @return String
	 **/
	public String getPauseText() {
		int pauseSec;
		int pauseMin;

		// Reduces the total seconds to the seconds within the minute, e.g. 125 s gives 5.
		if (getPauseMinutes() >= 1) {
			pauseSec = getPauseSeconds() - (getPauseMinutes() * 60);
		} else {
			pauseSec = getPauseSeconds();
		}

		// Same for minutes within the hour, e.g. 130 min gives 10.
		if (getPauseHours() >= 1) {
			pauseMin = getPauseMinutes() - (getPauseHours() * 60);
		} else {
			pauseMin = getPauseMinutes();
		}

		return TimeUtil.formatTime(getPauseHours(), pauseMin, pauseSec);
	}

	/**
	 * Get elapsed time (without pause time) formatted 
	 * in <hour>:<min>:<sec> respectively <min>:<sec>.
	 * 
	 * @param  int,int,int 
	 * @return String
	 **/
	private String calTime(int seconds, int minutes, int hours) {
		int secondsOfMinute;
		int minutesOfHour;
		// With totals 3725 s, 62 min, 1 h this yields seconds 3725 - 3720 = 5 and minutes 62 - 60
		// = 2.
		secondsOfMinute = TextToSpeechUtil.formatForWatch(minutes, seconds);
		minutesOfHour = TextToSpeechUtil.formatForWatch(hours, minutes);
		return TimeUtil.formatTime(hours, minutesOfHour, secondsOfMinute);
	}
	
	/**
	 * Get elapsed time (without pause time) formatted 
	 * in <min>:<sec>.
	 * 
	 * @param  int,int
	 * @return String
	 **/
	private String calTime(int seconds, int minutes) {
		// Only seconds are reduced; minutes are shown as total minutes.
		int secondsOfMinute;
		secondsOfMinute = TextToSpeechUtil.formatForWatch(minutes, seconds);
		return TimeUtil.formatTime(minutes, secondsOfMinute);
	}
}
