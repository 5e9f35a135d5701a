/*
 * Defines a parameter group whose constructor appends 20 registers, in index order, named "17"
 * plus a two-digit lowercase hex index, from "1700" through "1713".
 */
package com.telratec.fuSoftware.ModelController.Devices.TreeView.AllParameterGroupST600;

import com.telratec.fuSoftware.ModelController.Devices.DeviceRegister;
import com.telratec.fuSoftware.ModelController.Devices.TreeView.AllParameterGroups.VisibleParameterGroup;

public class P23 extends VisibleParameterGroup
{
    @SuppressWarnings("unused")
    public P23(int inTreeView)
    {
        super(inTreeView);
        for (int i = 0; i < 20; i++)
        {
            registers.add(new DeviceRegister(String.format("17%02x", i)));
        }
    }
}
