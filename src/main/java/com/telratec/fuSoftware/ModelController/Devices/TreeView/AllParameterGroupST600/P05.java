/*
 * Parameter group of six registers named 05 plus the index as two lowercase hex digits, from 0500
 * to 0505; the tree position goes to the superclass.
 */
package com.telratec.fuSoftware.ModelController.Devices.TreeView.AllParameterGroupST600;

import com.telratec.fuSoftware.ModelController.Devices.DeviceRegister;
import com.telratec.fuSoftware.ModelController.Devices.TreeView.AllParameterGroups.VisibleParameterGroup;

public class P05 extends VisibleParameterGroup
{
    @SuppressWarnings("unused")
    public P05(int inTreeView)
    {
        super(inTreeView);
        for (int i = 0; i < 6; i++)
        {
            registers.add(new DeviceRegister(String.format("05%02x", i)));
        }
    }
}
