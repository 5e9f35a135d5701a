/*
 * Defines a parameter group whose constructor appends 10 registers, indices 0 to 9 inclusive,
 * named "FB" plus two hex digits, "FB00" through "FB09".
 */
package com.telratec.fuSoftware.ModelController.Devices.TreeView.AllParameterGroups;

import com.telratec.fuSoftware.ModelController.Devices.DeviceRegister;

public class FB extends VisibleParameterGroup
{
    @SuppressWarnings("unused")
    public FB(int inTreeView)
    {
        super(inTreeView);
        for (int i = 0; i <= 9; i++)
        {
            registers.add(new DeviceRegister(String.format("FB%02x", i)));
        }
    }
}
