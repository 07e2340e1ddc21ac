/*
 * Carries one discovered pen: its address, name and pen type. The driver builds one per discovery
 * callback and passes it to the scan listener. The three fields are private with getters and
 * setters. The public selected flag starts false on every new device and is not read within the
 * class.
 */
package com.orange.note.pen.internal;

import com.orange.note.pen.BasePenDriver;

public class PenDevice {
    private String address;
    private String name;
    private BasePenDriver.PenType penType;

    /**
     * Mutable public flag, false on construction; PenDevice itself never reads or changes it.
     */
    public boolean selected = false;

    public PenDevice(String address, String name, BasePenDriver.PenType penType) {
        this.address = address;
        this.name = name;
        this.penType = penType;
    }

    public String getAddress() {
        return address;
    }

    public String getName() {
        return name;
    }

    public BasePenDriver.PenType getPenType() {
        return penType;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPenType(BasePenDriver.PenType penType) {
        this.penType = penType;
    }
}
