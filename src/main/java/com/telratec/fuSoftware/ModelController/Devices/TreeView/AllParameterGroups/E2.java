/*
 * Defines a parameter group whose constructor appends 33 registers, indices 0 to 32 inclusive,
 * named "A2" plus two hex digits, "A200" through "A220".
 */
package com.telratec.fuSoftware.ModelController.Devices.TreeView.AllParameterGroups;

import com.telratec.fuSoftware.ModelController.Devices.DeviceRegister;

public class E2 extends VisibleParameterGroup
{
    @SuppressWarnings("unused")
    public E2(int inTreeView)
    {
        super(inTreeView);
        for (int i = 0; i <= 32; i++)
        {
            registers.add(new DeviceRegister(String.format("A2%02x", i)));
        }
    }
}
