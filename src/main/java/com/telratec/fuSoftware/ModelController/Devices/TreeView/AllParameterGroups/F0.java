/*
 * Defines a parameter group whose constructor appends 28 registers, indices 0 to 27 inclusive,
 * named "F0" plus lowercase hex, "F000" through "F01b".
 */
package com.telratec.fuSoftware.ModelController.Devices.TreeView.AllParameterGroups;

import com.telratec.fuSoftware.ModelController.Devices.DeviceRegister;

public class F0 extends VisibleParameterGroup
{
    @SuppressWarnings("unused")
    public F0(int inTreeView)
    {
        super(inTreeView);
        for (int i = 0; i <= 27; i++)
        {
            registers.add(new DeviceRegister(String.format("F0%02x", i)));
        }
    }
}
