/*
 * Defines a parameter group whose constructor appends 16 registers, indices 0 to 15 inclusive,
 * named "F3" plus lowercase hex, "F300" through "F30f".
 */
package com.telratec.fuSoftware.ModelController.Devices.TreeView.AllParameterGroups;

import com.telratec.fuSoftware.ModelController.Devices.DeviceRegister;

public class F3 extends VisibleParameterGroup
{
    @SuppressWarnings("unused")
    public F3(int inTreeView)
    {
        super(inTreeView);
        for (int i = 0; i <= 15; i++)
        {
            registers.add(new DeviceRegister(String.format("F3%02x", i)));
        }
    }
}
