// Stand-in for an AF smart pen (a Bluetooth LE device that can't be had here): a StandInPen with the dot service the AF SDK stand-in reads, writing strokes as its 7-byte dots.
package com.orange.note.stub.pen;

import com.afpensdk.pen.AFPenClientCtrl;
import com.afpensdk.structure.DotType;

/** The AF pen: one notification per dot (action, X, Y, pressure) on the dot characteristic. */
public class AfStandInPen extends StandInPen {

    public AfStandInPen(String address, String name) {
        super(address, name);
        service(AFPenClientCtrl.DOT_SERVICE, AFPenClientCtrl.DOT_CHARACTERISTIC);
    }

    /** Draws one stroke through the points {x, y} (page code units): down, moves, up. */
    public void stroke(int pressure, int[]... points) {
        for (int i = 0; i < points.length; i++) {
            DotType type = i == 0 ? DotType.PEN_ACTION_DOWN : i == points.length - 1 ? DotType.PEN_ACTION_UP : DotType.PEN_ACTION_MOVE;
            int x = points[i][0];
            int y = points[i][1];
            send(AFPenClientCtrl.DOT_CHARACTERISTIC, new byte[]{(byte) type.getValue(),
                (byte) x, (byte) (x >> 8), (byte) y, (byte) (y >> 8), (byte) pressure, (byte) (pressure >> 8)});
        }
    }
}
