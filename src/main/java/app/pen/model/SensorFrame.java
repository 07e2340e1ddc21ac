/*
 * Holds four integer sensor readings and the frame's sequence index, which toString prints on one
 * line.
 */
package app.pen.model;

public class SensorFrame {

	public int valueA;
	public int valueB;
	public int valueC;
	public int valueD;
	
	public int index;   //每一帧的序列编号

	public SensorFrame() {

	}

	public String toString() {
		return "SA=" + valueA + ", SB=" + valueB + ", SC=" + valueC + ", SD=" + valueD + ", index=" + index;
	}

}
