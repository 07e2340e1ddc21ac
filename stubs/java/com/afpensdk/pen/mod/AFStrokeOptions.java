// Stand-in for the AF pen SDK's stroke options (com.afpensdk, a vendor SDK no registry serves).
package com.afpensdk.pen.mod;

/**
 * size: the stroke's full width at full pressure, in dot units.
 */
public class AFStrokeOptions {
    public double size = 8;
}
