package itm.gps.fitapp.util;

/**
 * Fixed conversion factors and unit system codes.
 */
public class UnitConvertUtil {
	// Null value
	public static final int UNIT_NOT_SELECTED = 0;
	// Metric
	public static final int UNIT_METRIC_SYSTEM = 1;
	// Imperial
	public static final int UNIT_IMPERIAL_SYSTEM = 2;

	
	/**
	 * Miles per kilometre; e.g. 10 km gives about 6.214 mi.
	 */
	private static final double KM_MILES_FACTOR = 0.6213712096214294;
    private static final double KG_LB_FACTOR = 2.20462262;
    private static final double METER_FEET_FACTOR = 3.2808399;
    /**
     * Exact international foot, 0.3048 m.
     */
    private static final double FEET_METER_FACTOR = 0.3048;
    /**
     * Kilometres per mile; e.g. 5 mi gives about 8.047 km.
     */
    private static final double MILES_KM_FACTOR = 1.6093440055847168;
    /**
     * Exact international pound in kilograms.
     */
    private static final double LB_KG_FACTOR = 0.45359237;

    /**
     * Convert kilometer to miles.
     * @param kilometer
     * @return miles
     */
    public static double convertKilometerToMile(double kilometer){
        return KM_MILES_FACTOR * kilometer;
    }

    /**
     * Convert miles to kilometer.
     * @param miles
     * @return kilometer
     */
    public static double convertMilesToKilometer(double miles){
        return MILES_KM_FACTOR * miles;
    }

    /**
     * Convert kmh to mph
     * @param kmh
     */
    public static double convertKmhToMph(double kmh){
    	// Uses its own literal rather than KM_MILES_FACTOR; both round to 0.62137.
    	return 0.621371192 * kmh;
    }
    
    /**
     * Convert kg to lb
     * @param kg
     * @return lb
     */
    public static double convertKgToLb(double kg){
        return KG_LB_FACTOR * kg;
    }

    /**
     * Convert lb to kg
     * @param lb
     * @return kg
     */
    public static double convertLbToKg(double lb){
        return LB_KG_FACTOR * lb;
    }
    
    /**
     * Convert meter to feet
     * @param meter
     * @return feet
     */
    public static double convertMeterToFeet(double meter){
        return METER_FEET_FACTOR * meter;
    }

    /**
     * Convert feet to meter
     * @param feet
     * @return meter
     */
    public static double convertFeetToMeter(double feet){
        return FEET_METER_FACTOR * feet;
    }
}
