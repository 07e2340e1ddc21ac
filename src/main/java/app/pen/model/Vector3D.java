/*
 * Mutable float vector with an alpha that defaults to 255. The two-argument constructor leaves z
 * at zero, and copyFrom does not copy alpha.
 */
package app.pen.model;

public class Vector3D {
	public float x;
	public float y;
	public float z;
	public int alpha = 255;
	
	public Vector3D() {
	
	}
	
	public void set(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}
	
	public void copyFrom(Vector3D v) {
		x = v.x;
		y = v.y;
		z = v.z;
	}
	
	public Vector3D(float x, float y) {
		this.x = x;
		this.y = y;
	}


}
