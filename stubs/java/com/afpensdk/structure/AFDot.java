// Stand-in for the AF pen SDK's dot (com.afpensdk, a vendor SDK no registry serves): the fields the app reads and sets.
package com.afpensdk.structure;

/**
 * One dot of an AF pen: position in the pen's code units, action (DotType value) and pressure
 * (reserved1).
 */
public class AFDot {
    public int X;
    public int Y;
    public int type;
    public int reserved1;
}
