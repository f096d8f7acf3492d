/*
 * Receives activity recognition results as intents and reduces the most probable activity to one
 * boolean, kept in a static field that other code reads or overrides through the static accessors.
 * The flag starts true, so the device counts as moving until a result says otherwise.
 */
package itm.gps.fitapp.service;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

public class ActivityRecognitionService extends IntentService {

    /**
     * Static and shared across the process; each handled result overwrites it.
     */
    public static boolean isMoving = true;

    /**
     * The name argument is ignored; both constructors use the same worker name.
     */
    public ActivityRecognitionService(String name) {
        super("ActivityRecognitionService");
    }

    public ActivityRecognitionService() {
        super("ActivityRecognitionService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // Intents carrying no recognition result leave the flag unchanged.
        if (ActivityRecognitionResult.hasResult(intent)) {
            ActivityRecognitionResult result = ActivityRecognitionResult
                    .extractResult(intent);
            // Get the most probable activity received
            DetectedActivity mostProbableActivity = result
                    .getMostProbableActivity();

            // Update the moving state from the detected activity
            isMoving = moving(mostProbableActivity);
        }
    }

    /**
     * Decides from a detected activity whether the device is moving.
     * Everything is true except still with a confidence > 70%
     *
     * @param detectedAct
     * @return
     */
    private boolean moving(DetectedActivity detectedAct) {
        switch (detectedAct.getType()) {
            case DetectedActivity.UNKNOWN:
            case DetectedActivity.IN_VEHICLE:
            case DetectedActivity.ON_BICYCLE:
            case DetectedActivity.ON_FOOT:
            case DetectedActivity.TILTING:
            case DetectedActivity.WALKING:
                return true;
            case DetectedActivity.STILL:
                // STILL with confidence 80 gives false; with confidence 70 it gives true.
                return detectedAct.getConfidence() <= 70;
        }
        // Any other activity type also counts as moving.
        return true;
    }

    public static boolean isMoving() {
        return isMoving;
    }

    public static void setMoving(boolean b) {
        isMoving = b;
    }
}
