/*
 * Defines a parameter group whose constructor appends 15 registers, indices 0 to 14 inclusive,
 * named "F4" plus lowercase hex, "F400" through "F40e".
 */
package com.telratec.fuSoftware.ModelController.Devices.TreeView.AllParameterGroups;

import com.telratec.fuSoftware.ModelController.Devices.DeviceRegister;

public class F4 extends VisibleParameterGroup
{
    @SuppressWarnings("unused")
    public F4(int inTreeView)
    {
        super(inTreeView);
        for (int i = 0; i <= 14; i++)
        {
            registers.add(new DeviceRegister(String.format("F4%02x", i)));
        }
    }
}
