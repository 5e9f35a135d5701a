/*
 * Defines a parameter group whose constructor appends 47 registers, indices 0 to 46 inclusive,
 * named "F1" plus lowercase hex, "F100" through "F12e".
 */
package com.telratec.fuSoftware.ModelController.Devices.TreeView.AllParameterGroups;

import com.telratec.fuSoftware.ModelController.Devices.DeviceRegister;

public class F1 extends VisibleParameterGroup
{
    @SuppressWarnings("unused")
    public F1(int inTreeView)
    {
        super(inTreeView);
        for (int i = 0; i <= 46; i++)
        {
            registers.add(new DeviceRegister(String.format("F1%02x", i)));
        }
    }
}
