/*
 * Defines a parameter group whose constructor appends 35 registers, in index order, named "B0"
 * plus a two-digit hex index, "B000" through "B022".
 */
package com.telratec.fuSoftware.ModelController.Devices.TreeView.AllParameterGroups;

import com.telratec.fuSoftware.ModelController.Devices.DeviceRegister;

public class B0 extends VisibleParameterGroup
{
    @SuppressWarnings("unused")
    public B0(int inTreeView)
    {
        super(inTreeView);
        for (int i = 0; i < 35; i++)
            registers.add(new DeviceRegister(String.format("B0%02x", i)));
    }
}
