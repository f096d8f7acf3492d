/*
 * Checks each metric and imperial conversion in UnitConvertUtil against known values to four
 * decimal places.
 */
package itm.gps.fitapp.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UnitConvertUtilTest {

	@Test
	public void convertsBetweenMetricAndImperialUnits() {
		assertEquals(6.2137, UnitConvertUtil.convertKilometerToMile(10), 1e-4);
		assertEquals(8.0467, UnitConvertUtil.convertMilesToKilometer(5), 1e-4);
		assertEquals(62.1371, UnitConvertUtil.convertKmhToMph(100), 1e-4);
		assertEquals(220.4623, UnitConvertUtil.convertKgToLb(100), 1e-4);
		assertEquals(45.3592, UnitConvertUtil.convertLbToKg(100), 1e-4);
		assertEquals(32.8084, UnitConvertUtil.convertMeterToFeet(10), 1e-4);
		// Feet to metres is exact, 10 × 0.3048 = 3.048, so this check uses a far tighter
		// tolerance.
		assertEquals(3.048, UnitConvertUtil.convertFeetToMeter(10), 1e-9);
	}
}
