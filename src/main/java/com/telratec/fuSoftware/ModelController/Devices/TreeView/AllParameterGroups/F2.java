/*
 * Defines a parameter group whose constructor appends 20 registers, indices 0 to 19 inclusive,
 * named "F2" plus two hex digits, "F200" through "F213".
 */
package com.telratec.fuSoftware.ModelController.Devices.TreeView.AllParameterGroups;

import com.telratec.fuSoftware.ModelController.Devices.DeviceRegister;

public class F2 extends VisibleParameterGroup
{
    @SuppressWarnings("unused")
    public F2(int inTreeView)
    {
        super(inTreeView);
        for (int i = 0; i <= 19; i++)
        {
            registers.add(new DeviceRegister(String.format("F2%02x", i)));
        }
    }
}
