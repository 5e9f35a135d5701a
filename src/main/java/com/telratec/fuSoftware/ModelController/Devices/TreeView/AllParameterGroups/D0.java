/*
 * Defines a parameter group whose constructor appends 42 registers, indices 0 to 41 inclusive,
 * named "70" plus two hex digits, "7000" through "7029".
 */
package com.telratec.fuSoftware.ModelController.Devices.TreeView.AllParameterGroups;

import com.telratec.fuSoftware.ModelController.Devices.DeviceRegister;

public class D0 extends VisibleParameterGroup
{
    @SuppressWarnings("unused")
    public D0(int inTreeView)
    {
        super(inTreeView);
        for (int i = 0; i <= 41; i++)
        {
            registers.add(new DeviceRegister(String.format("70%02x", i)));
        }
    }
}
