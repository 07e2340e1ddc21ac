package app.hex;

/**
 * A dot buffer slot of PenProcessor (primary and secondary); the processor keeps no data in it yet.
 */
public class PointBuffer {
}
