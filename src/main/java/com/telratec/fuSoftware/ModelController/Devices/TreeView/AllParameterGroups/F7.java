/*
 * Defines a parameter group whose constructor appends 55 registers, indices 0 to 54 inclusive,
 * named "F7" plus two hex digits, "F700" through "F736".
 */
package com.telratec.fuSoftware.ModelController.Devices.TreeView.AllParameterGroups;

import com.telratec.fuSoftware.ModelController.Devices.DeviceRegister;

public class F7 extends VisibleParameterGroup
{
    @SuppressWarnings("unused")
    public F7(int inTreeView)
    {
        super(inTreeView);
        for (int i = 0; i <= 54; i++)
        {
            registers.add(new DeviceRegister(String.format("F7%02x", i)));
        }
    }
}
