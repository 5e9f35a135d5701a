/*
 * Defines a parameter group whose constructor appends 25 registers, in index order, named "14"
 * plus a two-digit lowercase hex index, from "1400" through "1418".
 */
package com.telratec.fuSoftware.ModelController.Devices.TreeView.AllParameterGroupST600;

import com.telratec.fuSoftware.ModelController.Devices.DeviceRegister;
import com.telratec.fuSoftware.ModelController.Devices.TreeView.AllParameterGroups.VisibleParameterGroup;

public class P20 extends VisibleParameterGroup
{
    @SuppressWarnings("unused")
    public P20(int inTreeView)
    {
        super(inTreeView);
        for (int i = 0; i < 25; i++)
        {
            registers.add(new DeviceRegister(String.format("14%02x", i)));
        }
    }
}
