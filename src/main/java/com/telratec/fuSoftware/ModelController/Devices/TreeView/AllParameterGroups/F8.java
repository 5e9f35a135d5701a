/*
 * Defines a parameter group whose constructor appends 36 registers, indices 0 to 35 inclusive,
 * named "F8" plus two hex digits, "F800" through "F823".
 */
package com.telratec.fuSoftware.ModelController.Devices.TreeView.AllParameterGroups;

import com.telratec.fuSoftware.ModelController.Devices.DeviceRegister;

public class F8 extends VisibleParameterGroup
{
    @SuppressWarnings("unused")
    public F8(int inTreeView)
    {
        super(inTreeView);
        for (int i = 0; i <= 35; i++)
        {
            registers.add(new DeviceRegister(String.format("F8%02x", i)));
        }
    }
}
