/*
 * Defines a parameter group whose constructor appends 8 registers, indices 0 to 7 inclusive, named
 * "FA" plus two hex digits, "FA00" through "FA07".
 */
package com.telratec.fuSoftware.ModelController.Devices.TreeView.AllParameterGroups;

import com.telratec.fuSoftware.ModelController.Devices.DeviceRegister;

public class FA extends VisibleParameterGroup
{
    @SuppressWarnings("unused")
    public FA(int inTreeView)
    {
        super(inTreeView);
        for (int i = 0; i <= 7; i++)
        {
            registers.add(new DeviceRegister(String.format("FA%02x", i)));
        }
    }
}
