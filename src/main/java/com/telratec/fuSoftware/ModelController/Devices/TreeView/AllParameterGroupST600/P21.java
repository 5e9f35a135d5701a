/*
 * Defines a parameter group whose constructor appends 34 registers, in index order, named "15"
 * plus a two-digit lowercase hex index, from "1500" through "1521".
 */
package com.telratec.fuSoftware.ModelController.Devices.TreeView.AllParameterGroupST600;

import com.telratec.fuSoftware.ModelController.Devices.DeviceRegister;
import com.telratec.fuSoftware.ModelController.Devices.TreeView.AllParameterGroups.VisibleParameterGroup;

public class P21 extends VisibleParameterGroup
{
    @SuppressWarnings("unused")
    public P21(int inTreeView)
    {
        super(inTreeView);
        for (int i = 0; i < 34; i++)
        {
            registers.add(new DeviceRegister(String.format("15%02x", i)));
        }
    }
}
