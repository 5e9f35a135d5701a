/*
 * Defines a parameter group whose constructor appends 3 registers, indices 0 to 2 inclusive, named
 * "FC" plus two hex digits, "FC00" through "FC02".
 */
package com.telratec.fuSoftware.ModelController.Devices.TreeView.AllParameterGroups;

import com.telratec.fuSoftware.ModelController.Devices.DeviceRegister;

public class FC extends VisibleParameterGroup
{
    @SuppressWarnings("unused")
    public FC(int inTreeView)
    {
        super(inTreeView);
        for (int i = 0; i <= 2; i++)
        {
            registers.add(new DeviceRegister(String.format("FC%02x", i)));
        }
    }
}
