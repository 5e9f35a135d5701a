/*
 * Defines a parameter group whose constructor appends four registers with two-digit hex suffixes
 * on "C0": "C000", "C002", "C003" and "C005", leaving out 01 and 04.
 */
package com.telratec.fuSoftware.ModelController.Devices.TreeView.AllParameterGroups;

import com.telratec.fuSoftware.ModelController.Devices.DeviceRegister;

public class Y0 extends VisibleParameterGroup
{
    @SuppressWarnings("unused")
    public Y0(int inTreeView)
    {
        super(inTreeView);

        registers.add(new DeviceRegister(String.format("C0%02x", 0x00)));
        registers.add(new DeviceRegister(String.format("C0%02x", 0x02)));
        registers.add(new DeviceRegister(String.format("C0%02x", 0x03)));
        registers.add(new DeviceRegister(String.format("C0%02x", 0x05)));
    }
}
