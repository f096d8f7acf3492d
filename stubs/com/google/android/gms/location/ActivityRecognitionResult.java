/*
 * Stand-in for com.google.android.gms.location.ActivityRecognitionResult (Google Play
 * services, activity recognition). Google Play services cannot be had here; a result is
 * built from a DetectedActivity and its times and travels as a Parcelable extra of an
 * Intent, so that a sender can deliver one to a service, which reads it back with
 * hasResult/extractResult.
 */
package com.google.android.gms.location;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * The activity the device is most probably doing, at a given time.
 */
public class ActivityRecognitionResult implements Parcelable {

	/** The Intent extra a result travels under. */
	public static final String EXTRA_ACTIVITY_RESULT =
			"com.google.android.gms.location.EXTRA_ACTIVITY_RESULT";

	private final DetectedActivity mostProbableActivity;
	private final long time;
	private final long elapsedRealtimeMillis;

	/**
	 * @param mostProbableActivity the activity detected
	 * @param time wall-clock time of the detection, in milliseconds
	 * @param elapsedRealtimeMillis time of the detection since boot, in milliseconds
	 */
	public ActivityRecognitionResult(DetectedActivity mostProbableActivity, long time,
			long elapsedRealtimeMillis) {
		if (mostProbableActivity == null) {
			throw new IllegalArgumentException("a result needs a detected activity");
		}
		this.mostProbableActivity = mostProbableActivity;
		this.time = time;
		this.elapsedRealtimeMillis = elapsedRealtimeMillis;
	}

	/**
	 * @return whether the Intent carries a result
	 */
	public static boolean hasResult(Intent intent) {
		return intent != null && intent.hasExtra(EXTRA_ACTIVITY_RESULT);
	}

	/**
	 * @return the result the Intent carries, or null if it has none
	 */
	public static ActivityRecognitionResult extractResult(Intent intent) {
		if (!hasResult(intent)) {
			return null;
		}
		intent.setExtrasClassLoader(ActivityRecognitionResult.class.getClassLoader());
		Object extra = intent.getParcelableExtra(EXTRA_ACTIVITY_RESULT);
		return extra instanceof ActivityRecognitionResult ? (ActivityRecognitionResult) extra
				: null;
	}

	public DetectedActivity getMostProbableActivity() {
		return mostProbableActivity;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Only the most probable activity is written; the real result also carries the list of
		// probable activities, which this stub lacks.
		out.writeInt(mostProbableActivity.getType());
		out.writeInt(mostProbableActivity.getConfidence());
		out.writeLong(time);
		out.writeLong(elapsedRealtimeMillis);
	}

	public static final Parcelable.Creator<ActivityRecognitionResult> CREATOR =
			new Parcelable.Creator<ActivityRecognitionResult>() {

		@Override
		public ActivityRecognitionResult createFromParcel(Parcel in) {
			int type = in.readInt();
			int confidence = in.readInt();
			long time = in.readLong();
			long elapsed = in.readLong();
			return new ActivityRecognitionResult(new DetectedActivity(type, confidence), time,
					elapsed);
		}

		@Override
		public ActivityRecognitionResult[] newArray(int size) {
			return new ActivityRecognitionResult[size];
		}
	};

	@Override
	public String toString() {
		return "ActivityRecognitionResult{" + mostProbableActivity + ", time=" + time
				+ ", elapsedRealtimeMillis=" + elapsedRealtimeMillis + "}";
	}
}
