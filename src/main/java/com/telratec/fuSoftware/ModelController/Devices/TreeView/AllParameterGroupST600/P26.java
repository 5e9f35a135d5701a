/*
 * Defines a parameter group whose constructor appends 53 registers named "1A" plus a lowercase hex
 * index, from "1A00" through "1A34", so names can mix cases.
 */
package com.telratec.fuSoftware.ModelController.Devices.TreeView.AllParameterGroupST600;

import com.telratec.fuSoftware.ModelController.Devices.DeviceRegister;
import com.telratec.fuSoftware.ModelController.Devices.TreeView.AllParameterGroups.VisibleParameterGroup;

public class P26 extends VisibleParameterGroup
{
    @SuppressWarnings("unused")
    public P26(int inTreeView)
    {
        super(inTreeView);
        for (int i = 0; i < 53; i++)
        {
            registers.add(new DeviceRegister(String.format("1A%02x", i)));
        }
    }
}
