/*
 * Parameter group of five registers named 06 plus the index as two lowercase hex digits, from 0600
 * to 0604; the tree position goes to the superclass.
 */
package com.telratec.fuSoftware.ModelController.Devices.TreeView.AllParameterGroupST600;

import com.telratec.fuSoftware.ModelController.Devices.DeviceRegister;
import com.telratec.fuSoftware.ModelController.Devices.TreeView.AllParameterGroups.VisibleParameterGroup;

public class P06 extends VisibleParameterGroup
{
    @SuppressWarnings("unused")
    public P06(int inTreeView)
    {
        super(inTreeView);
        for (int i = 0; i < 5; i++)
        {
            registers.add(new DeviceRegister(String.format("06%02x", i)));
        }
    }
}
