/*
 * Defines a parameter group whose constructor appends 22 registers, indices 0 to 21 inclusive,
 * named "F6" plus two hex digits, "F600" through "F615".
 */
package com.telratec.fuSoftware.ModelController.Devices.TreeView.AllParameterGroups;

import com.telratec.fuSoftware.ModelController.Devices.DeviceRegister;

public class F6 extends VisibleParameterGroup
{
    @SuppressWarnings("unused")
    public F6(int inTreeView)
    {
        super(inTreeView);
        for (int i = 0; i <= 21; i++)
        {
            registers.add(new DeviceRegister(String.format("F6%02x", i)));
        }
    }
}
