/*
 * Defines a parameter group whose constructor appends 22 registers, indices 0 to 21 inclusive,
 * named "A3" plus two hex digits, "A300" through "A315".
 */
package com.telratec.fuSoftware.ModelController.Devices.TreeView.AllParameterGroups;

import com.telratec.fuSoftware.ModelController.Devices.DeviceRegister;

public class E3 extends VisibleParameterGroup
{
    @SuppressWarnings("unused")
    public E3(int inTreeView)
    {
        super(inTreeView);
        for (int i = 0; i <= 21; i++)
        {
            registers.add(new DeviceRegister(String.format("A3%02x", i)));
        }
    }
}
