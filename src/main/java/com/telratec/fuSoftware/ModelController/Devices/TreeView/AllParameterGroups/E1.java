/*
 * Defines a parameter group whose constructor appends 52 registers, indices 0 to 51 inclusive,
 * named "A1" plus two hex digits, "A100" through "A133".
 */
package com.telratec.fuSoftware.ModelController.Devices.TreeView.AllParameterGroups;

import com.telratec.fuSoftware.ModelController.Devices.DeviceRegister;

public class E1 extends VisibleParameterGroup
{
    @SuppressWarnings("unused")
    public E1(int inTreeView)
    {
        super(inTreeView);
        for (int i = 0; i <= 51; i++)
        {
            registers.add(new DeviceRegister(String.format("A1%02x", i)));
        }
    }
}
