/*
 * Defines a parameter group whose constructor appends 46 registers, in index order, named "19"
 * plus a two-digit lowercase hex index, from "1900" through "192d".
 */
package com.telratec.fuSoftware.ModelController.Devices.TreeView.AllParameterGroupST600;

import com.telratec.fuSoftware.ModelController.Devices.DeviceRegister;
import com.telratec.fuSoftware.ModelController.Devices.TreeView.AllParameterGroups.VisibleParameterGroup;

public class P25 extends VisibleParameterGroup
{
    @SuppressWarnings("unused")
    public P25(int inTreeView)
    {
        super(inTreeView);
        for (int i = 0; i < 46; i++)
        {
            registers.add(new DeviceRegister(String.format("19%02x", i)));
        }
    }
}
