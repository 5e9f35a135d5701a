/*
 * Parameter group of 21 registers named 11 plus the index as two lowercase hex digits, from 1100
 * to 1114, because index 20 formats as hex 14.
 */
package com.telratec.fuSoftware.ModelController.Devices.TreeView.AllParameterGroupST600;

import com.telratec.fuSoftware.ModelController.Devices.DeviceRegister;
import com.telratec.fuSoftware.ModelController.Devices.TreeView.AllParameterGroups.VisibleParameterGroup;

public class P173 extends VisibleParameterGroup
{
    @SuppressWarnings("unused")
    public P173(int inTreeView)
    {
        super(inTreeView);
        for (int i = 0; i < 21; i++)
        {
            registers.add(new DeviceRegister(String.format("11%02x", i)));
        }
    }
}
