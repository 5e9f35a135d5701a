/*
 * Defines a parameter group whose constructor appends 8 registers, indices 0 to 7 inclusive, named
 * "F9" plus two hex digits, "F900" through "F907".
 */
package com.telratec.fuSoftware.ModelController.Devices.TreeView.AllParameterGroups;

import com.telratec.fuSoftware.ModelController.Devices.DeviceRegister;

public class F9 extends VisibleParameterGroup
{
    @SuppressWarnings("unused")
    public F9(int inTreeView)
    {
        super(inTreeView);
        for (int i = 0; i <= 7; i++)
        {
            registers.add(new DeviceRegister(String.format("F9%02x", i)));
        }
    }
}
