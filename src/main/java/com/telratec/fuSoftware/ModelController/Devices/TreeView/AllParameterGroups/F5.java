/*
 * Defines a parameter group whose constructor appends 16 registers, indices 0 to 15 inclusive,
 * named "F5" plus lowercase hex, "F500" through "F50f".
 */
package com.telratec.fuSoftware.ModelController.Devices.TreeView.AllParameterGroups;

import com.telratec.fuSoftware.ModelController.Devices.DeviceRegister;

public class F5 extends VisibleParameterGroup
{
    @SuppressWarnings("unused")
    public F5(int inTreeView)
    {
        super(inTreeView);
        for (int i = 0; i <= 15; i++)
        {
            registers.add(new DeviceRegister(String.format("F5%02x", i)));
        }
    }
}
