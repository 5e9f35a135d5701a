/*
 * Parameter group of three registers, each named by the prefix 00 plus the loop index as two
 * lowercase hex digits: 0000, 0001 and 0002.
 */
package com.telratec.fuSoftware.ModelController.Devices.TreeView.AllParameterGroupST600;

import com.telratec.fuSoftware.ModelController.Devices.DeviceRegister;
import com.telratec.fuSoftware.ModelController.Devices.TreeView.AllParameterGroups.VisibleParameterGroup;

public class P00 extends VisibleParameterGroup
{
    @SuppressWarnings("unused")
    public P00(int inTreeView)
    {
        super(inTreeView);
        for (int i = 0; i < 3; i++)
        {
            registers.add(new DeviceRegister(String.format("00%02x", i)));
        }
    }
}
