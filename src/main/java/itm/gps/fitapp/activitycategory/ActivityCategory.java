package itm.gps.fitapp.activitycategory;

import android.content.Context;

import itm.gps.R;
import itm.gps.fitapp.account.AccountPreferences;
import itm.gps.fitapp.timer.ActivityTimer;
import itm.gps.fitapp.util.App;
import itm.gps.fitapp.util.UnitConvertUtil;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Superclass for all activity categories.
 */
public abstract class ActivityCategory {

	// Id of Activity.
	private int id;
	// Average speed in km/h.
	private double velocity;
	// Distance covered.
	private float distance;
	// Duration.
	private float duration;
	// Calorie values.
	private int cal;

	private int weight;
	private double vmax;
	
	private int type;
	
	private float pauseTime;
	private String note;
	
	private String height;
	
	private String latitude;
	private String longitude;
	
	private boolean gpsConnection = false;
	private String timestamps;
	private String speedValues;
	
	private long startTime = 0;
	
	private int month;
	private int year;

	private DecimalFormat decimalFormat = new DecimalFormat("0.00");
	private AccountPreferences preferences;
	private boolean imperialSystemActivated = false;

	// Display strings.
	private String displayStringDuration;
	private String displayStringDate;
	private String displayStringTime;
	private String displayStringDistance;
	private String displayStringCalories;
	private String displayStringWeight;

	/**
	 * Every Category Is Init With All Implemented Methods. Partly needed for the calculation of values like average speed.
	 */
	public ActivityCategory(Context context) {

		// init() runs before any field is set, so distance and duration are still 0 and velocity
		// starts at 0.
		init();

		this.preferences = new AccountPreferences(context);
		// Unit system 2 is the imperial system.
		this.imperialSystemActivated = this.preferences.getUnitSystemActive() == UnitConvertUtil.UNIT_IMPERIAL_SYSTEM;
		// Initially show 00:00 in the stat view when it is opened.
		this.displayStringDuration = "00:00";
		// Initially display current date and time.
		// First date
		this.displayStringDate = getDate();
		// Then time
		this.displayStringTime = getTime();

		// Initially do not show any distance and calories.
		this.displayStringCalories = "0 " + context.getString(R.string.unit_kcal);
		if(this.imperialSystemActivated) {
			this.displayStringDistance = "0 " + context.getString(R.string.unit_mi_short);
		} else {
			this.displayStringDistance = "0 " + context.getString(R.string.unit_meter_short);
		}
		
		
	}

	/**
	 * Returns the propertise to display on the main acitvity category screen in an array. 
	 */
	public String[] getProps(){
		return App.getContext().getResources().getStringArray(R.array.category_properties);
	}
	
	/**
	 * Returns the activities string values in an array to display them on the main activity
	 */
	public String[] getDisplayStrings(){
		
		String[] values = {
				getDisplayStringDistance(),
				getDisplayStringDuration(),
				getDisplayStringWeight(),
				getDisplayStringCalories(),
				getDisplayStringTime(),
				getDisplayStringDate()
				};
	return values;
	}
	
	
	/**
	 * Returns the activity category for the given type; unknown types give running.
	 */
	public static ActivityCategory getStatType(Context context, int type){
		// The default makes unknown types yield Running, and every call builds an instance,
		// reading preferences each time.
		ActivityCategory statsType = new Running(context);
		
		switch (type) {
		case 0:
			statsType = new Running(context);
			break;
		case 1:
			statsType = new Cycling(context);
			break;
		case 2:
			statsType = new Walking(context);
			break;
		case 3:	
			statsType = new Nordic(context);
			break;
		case 4:	
			statsType = new Mountainb(context);
			break;
		case 5:	
			statsType = new Skating(context);
			break;
		case 6:	
			statsType = new Skiing(context);
			break;
		}
		
		return statsType;
	}
	/**
	 * Maps a type code to its title string resource; unknown types give 0, which is not a valid
	 * resource id.
	 */
	public static int getSport(int type){
		
		int category=0;
		
		switch (type) {
		case 0:
			category = R.string.category_title_running;
			break;
		case 1:
			category = R.string.category_title_cycling;
			break;
		case 2:
			category = R.string.category_title_walking;
			break;
		case 3:	
			category = R.string.category_title_nordic;
			break;
		case 4:	
			category = R.string.category_title_mountainbiking;
			break;
		case 5:	
			category = R.string.category_title_skating;
			break;
		case 6:	
			category = R.string.category_title_crosscountry;
			break;
		}
		
		return category;
	}
	/**
	 * Maps a type code to its list icon; unknown types give 0, which is not a valid resource id.
	 */
	public static int getIcons(int type){
		
		int icon = 0;
		
		switch (type) {
		case 0:
			icon = R.drawable.run;
			break;
		case 1:
			icon = R.drawable.cycle;
			break;
		case 2:
			icon = R.drawable.walk;
			break;
		case 3:	
			icon = R.drawable.nordic;
			break;
		case 4:	
			icon = R.drawable.mountainb;
			break;
		case 5:	
			icon = R.drawable.skate;
			break;
		case 6:	
			icon = R.drawable.skiing;
			break;
		}
		return icon;
	}
	
	/**
	 * Maps a type code to its action bar icon; unknown types give 0.
	 */
	public static int getIconsActionBar(int type){
		
		int icon = 0;
		
		switch (type) {
		case 0:
			icon = R.drawable.ab_run;
			break;
		case 1:
			icon = R.drawable.ab_cycle;
			break;
		case 2:
			icon = R.drawable.ab_walk;
			break;
		case 3:	
			icon = R.drawable.ab_nordic;
			break;
		case 4:	
			icon = R.drawable.ab_mountain_bike;
			break;
		case 5:	
			icon = R.drawable.ab_skate;
			break;
		case 6:	
			icon = R.drawable.ab_ski;
			break;
		}
		return icon;
	}
	

	
	
	
	/**
	 * Returns the start date, or the current date if no start time is set.
	 */
	public String getDate(){
		// A start time of 0 or less means unset, so the current clock is shown instead.
		final Date date = new Date(startTime > 0 ? startTime : System.currentTimeMillis());
	    final SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
		return sdf.format(date);
	}

	/**
	 * Returns the start time, or the current time if no start time is set.
	 */
	public String getTime(){
	    final Date date = new Date(startTime > 0 ? startTime : System.currentTimeMillis());
	    final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		return sdf.format(date);
	}
	/**
	 * Returns the formated time of a duration without pause
	 */
	public String getFormatedDur(){
		ActivityTimer t = new ActivityTimer();
		// Passes total seconds, total minutes and total hours, all truncated, so 3725 seconds
		// gives 3725, 62 and 1.
		return t.getTime((int)getDuration(), ((int)(getDuration()/60)), ((int)((getDuration()/60)/60)));
	}
	/**
	 * Returns the formated time of a pause duration without activity
	 */
	public String getFormatedPause(){
		ActivityTimer t = new ActivityTimer();
		// Same split as the duration, applied to the pause time in seconds.
		return t.getTime((int)getPauseTime(), ((int)(getPauseTime()/60)), ((int)((getPauseTime()/60)/60)));
	}
	
	public String getKilometer() {
		// Distance is kept in metres; 1234 m shows as "1.23".
		return decimalFormat.format(getDistance() / 1000.0f);
	}
	
	public String getMiles() {
		return decimalFormat.format(UnitConvertUtil.convertKilometerToMile(getDistance() / 1000.0f));
	}
	
	
	public String getKilometer(float distance) {
		return decimalFormat.format(distance / 1000.0f);
	}
	
	/**
	 * Inits the values
	 */
	public void init() {

		// Calc current current speed. v = d / t
		// Without a duration or a distance there is no speed.
		if (getDuration() == 0 || getDistance() == 0) {
			setVelocity(0);
		} else {
			// 1800 s over 5000 m gives 60 / (30 / 5) = 10 km/h.
			setVelocity(60 / ((getDuration() / 60) / (getDistance() / 1000)));
		}

	}

	// Getter and setter.
	// Get display strings.
	public String getDisplayStringTime() {
		return this.displayStringTime;
	}

	// Set display string.
	public void setDisplayStringTime(String datestr) {
		this.displayStringTime = datestr;
	}
	
	// Get display string.
	public String getDisplayStringDate() {
		return this.displayStringDate;
	}

	// Set display string.
	public void setDisplayString(String datestr) {
		this.displayStringDate = datestr;
	}

	// Get displayed distance.
	public String getDisplayStringDistance() {
		return displayStringDistance;
	}

	// Set displayed distance.
	public void setDisplayStringDistance(String displayStringDistance) {
		this.displayStringDistance = displayStringDistance;
	}

	// Get displayed duration.
	public String getDisplayStringDuration() {
		return this.displayStringDuration;
	}

	// Set displayed duration.
	public void setDisplayStringDuration(String displayStringDuration) {
		this.displayStringDuration = displayStringDuration;
	}

	// Get displayed calories.
	public String getDisplayStringCalories() {
		return this.displayStringCalories;
	}

	// Set displayed calories.
	public void setDisplayStringCalories(String displayStringCalories) {
		this.displayStringCalories = displayStringCalories;
	}

	/**
	 * Returns the MET Value.
	 * @return MetValue
	 */
	public abstract double getMet();

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public float getDistance() {
		return distance;
	}

	public void setDistance(float distance) {
		this.distance = distance;
	}

	public double getVelocity() {
		init();
		return velocity;
	}
	
	/**
	 * Recomputes velocity first, so the result always reflects current distance and duration.
	 */
	public double getAverageMph() {
		init();
		return UnitConvertUtil.convertKmhToMph(velocity);
	}

	public void setVelocity(double velocity) {
		this.velocity = velocity;
	}
	
	// Get min/km
	public float getPaceMin() {
		// Below 200 m pace is reported as 0, so short or GPS-noise distances give no pace. 1800 s
		// over 5000 m gives 6 min/km.
		return (distance > 200 ? (duration/60) / (distance/1000) : 0);
	}
	
	// Get min/mi
	public float getPaceMinMiles() {
		return (distance > 200 ? (float) ((duration/60) / (UnitConvertUtil.convertKilometerToMile(distance/1000))) : 0);
	}

	public int getCalories() {
		init();
		// Kcal = MET × weight in kg × hours, truncated to int; MET 10, 70 kg and 3600 s give 700.
		// This also overwrites the stored cal value.
		cal = (int) (getMet() * getWeight() * ((getDuration() / 60) / 60));
		return cal;
	}

	public int getWeight() {
		return weight;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	public double getVmax() {
		return vmax;
	}

	public void setVmax(double vmax) {
		this.vmax = vmax;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
	
	public float getPauseTime() {
		return pauseTime;
	}

	public void setPauseTime(float pauseTime) {
		this.pauseTime = pauseTime;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}
	
	public float getDuration() {
		return duration;
	}

	public void setDuration(float duration) {
		this.duration = duration;
	}
	
	public int getCal() {
		return cal;
	}

	public void setCal(int cal) {
		this.cal = cal;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getDisplayStringWeight() {
		return displayStringWeight;
	}

	public void setDisplayStringWeight(String displayStringWeight) {
		this.displayStringWeight = displayStringWeight;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public boolean isGpsConnection() {
		return gpsConnection;
	}

	public void setGpsConnection(boolean gpsConnection) {
		this.gpsConnection = gpsConnection;
	}

	public String getTimestamps() {
		return timestamps;
	}

	public void setTimestamps(String timestamps) {
		this.timestamps = timestamps;
	}

	public String getSpeedValues() {
		return speedValues;
	}

	public void setSpeedValues(String speedValues) {
		this.speedValues = speedValues;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
		
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}
}
