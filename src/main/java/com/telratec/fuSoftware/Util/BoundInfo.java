/*
 * Plain holder of three registers: the ones a register's minimum, maximum and representation are
 * bound to. Every field starts null and is set only through its setter, so each getter returns
 * null until its setter has run.
 */
package com.telratec.fuSoftware.Util;

import com.telratec.fuSoftware.ModelController.Devices.DeviceRegister;

/**
 * The registers whose values a register's minimum, maximum and representation are bound to.
 */
public class BoundInfo {
    private DeviceRegister minValue;
    private DeviceRegister maxValue;
    private DeviceRegister representation;

    public DeviceRegister getMinValue() {
        return minValue;
    }

    public void setMinValue(DeviceRegister minValue) {
        this.minValue = minValue;
    }

    public DeviceRegister getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(DeviceRegister maxValue) {
        this.maxValue = maxValue;
    }

    public DeviceRegister getRepresentation() {
        return representation;
    }

    public void setRepresentation(DeviceRegister representation) {
        this.representation = representation;
    }
}
