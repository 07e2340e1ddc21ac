/*
 * Holds pen-wide settings as mutable static fields shared across the process, along with helpers
 * that derive values from a model or mode number. setPenModel records the model and sets the ratio
 * and threshold that belong to it. Other code, such as PenCommand.getPenStatus, reads penModel
 * directly, so the model should be set before that code runs.
 */
package app.datalog;

import pen.comm.AppConfig;

/**
 * @Description pen  config
 */
public class PenConfig {
    public static double penRatio = 2.9431;
	public static int penThreshold = 180;

	/**
	 * Read once from AppConfig when this class is first loaded; these fields hold copies and
	 * change only when reassigned.
	 */
	public static double pressureScaleX = AppConfig.getPressureScaleX();
	public static double pressureScaleY = AppConfig.getPressureScaleY();

	public static int penLevel = 2;

	public static boolean dataFlagA = false;

	public static int lastStatus = -1;

	public static boolean extendedStatus = false;

	public static int penModel = 16;

	public static double pressureMin = 0;

	public static double pressureMax = 0;

    public static boolean autoOnEnabled = true;

    public static boolean autoOffEnabled = true;

    public static boolean offlineSaveEnabled = false;

    public static boolean ledEnabled = false;

    public static boolean beepEnabled = false;

	/**
	 * Stores the model and then sets ratio and threshold together. Models that are not listed fall
	 * back to 2.9431 and 180, and models 8 to 11 share one setting.
	 */
	public static void setPenModel(int model) {
		penModel = model;
		switch (model) {
		case 0:
			penRatio = 3.3641;
			penThreshold = 17;
			break;

		case 1:
			penRatio = 2.9431;
			penThreshold = 180;
			break;

		case 2:
			penRatio = 2.9431;
			penThreshold = 180;
			break;

		case 3:
			penRatio = 3.3641;
			penThreshold = 17;
			break;

		case 4:
			penRatio = 2.9431;
			penThreshold = 180;
			break;
		case 16:
			penRatio = 2.5;
			penThreshold = 180;
			break;
		case 22:
			penRatio = 3.3641;
			penThreshold = 180;
			break;
		case 8:
		case 9:
		case 10:
		case 11:
			penRatio = 2.8;
			penThreshold = 180;
			break;
		default:
			penRatio = 2.9431;
			penThreshold = 180;
		}
	}

	/**
	 * Mode 0 multiplies by 4 and caps at 1023 above 255, so 100 gives 400 and 256 gives 1023. Mode
	 * 1 doubles and caps at 1023 above 511. Modes 3 and 4 divide by 2 and by 4, and a non-zero
	 * input that rounds down to 0 is raised to 1, so 3 in mode 4 gives 1. An input of 0 stays 0,
	 * and any other mode returns value unchanged.
	 */
	public static int scaleByMode(int mode, int value) {
		int scaleValue = value;
		switch (mode) {
		case 0:
			if (value > 255) {
				scaleValue = 1023;
			} else
				scaleValue = value * 4;
			break;
		case 1:
			if (value > 511) {
				scaleValue = 1023;
			} else
				scaleValue = value * 2;
			break;
		case 3:
			if (value == 0) {

			} else {
				scaleValue = value / 2;
				if (scaleValue == 0) {
					scaleValue = 1;
				}
			}
			break;

		case 4:
			if (value == 0) {

			} else {
				scaleValue = value / 4;
				if (scaleValue == 0) {
					scaleValue = 1;
				}
			}
			break;
		}

		return scaleValue;
	}

	public static String penModelName(int model) {
		String name = "";
		switch (model) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
		case 16:
			name = "";
			break;
		}
		return name;
	}
}
