/*
 * Defines a parameter group whose constructor appends 12 registers, indices 0 to 11 inclusive,
 * named "A0" plus lowercase hex, "A000" through "A00b".
 */
package com.telratec.fuSoftware.ModelController.Devices.TreeView.AllParameterGroups;

import com.telratec.fuSoftware.ModelController.Devices.DeviceRegister;

public class E0 extends VisibleParameterGroup
{
    @SuppressWarnings("unused")
    public E0(int inTreeView)
    {
        super(inTreeView);

        for (int i = 0; i <= 11; i++)
        {
            registers.add(new DeviceRegister(String.format("A0%02x", i)));
        }
    }
}
