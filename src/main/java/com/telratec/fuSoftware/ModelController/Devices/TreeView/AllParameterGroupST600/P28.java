/*
 * Defines a parameter group whose constructor appends 30 registers named "1C" plus a lowercase hex
 * index, from "1C00" through "1C1d", so names can mix cases.
 */
package com.telratec.fuSoftware.ModelController.Devices.TreeView.AllParameterGroupST600;

import com.telratec.fuSoftware.ModelController.Devices.DeviceRegister;
import com.telratec.fuSoftware.ModelController.Devices.TreeView.AllParameterGroups.VisibleParameterGroup;

public class P28 extends VisibleParameterGroup
{
    @SuppressWarnings("unused")
    public P28(int inTreeView)
    {
        super(inTreeView);
        for (int i = 0; i < 30; i++)
        {
            registers.add(new DeviceRegister(String.format("1C%02x", i)));
        }
    }
}
