/*
 * Base for parameter groups whose registers are shown in the tree; it only forwards the tree index
 * and adds a typed view that keeps just the DeviceRegister entries of the inherited list.
 */
package com.telratec.fuSoftware.ModelController.Devices.TreeView.AllParameterGroups;

import com.telratec.fuSoftware.ModelController.Devices.AbstractDeviceRegister;
import com.telratec.fuSoftware.ModelController.Devices.DeviceRegister;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public abstract class VisibleParameterGroup extends ParameterGroup
{
    @SuppressWarnings("unused")
    public VisibleParameterGroup(int inTreeView)
    {
        super(inTreeView);
    }

    /**
     * Builds a new list on every call, keeping order and skipping other register kinds; adding or
     * removing items here leaves registers unchanged, though the register objects are shared.
     */
    public ObservableList<DeviceRegister> getDeviceRegisters()
    {
        ObservableList<DeviceRegister> deviceRegisters = FXCollections.observableArrayList();

        for (AbstractDeviceRegister abstractDeviceRegister : super.getRegisters())
        {
            if (abstractDeviceRegister instanceof DeviceRegister)
            {
                deviceRegisters.add((DeviceRegister) abstractDeviceRegister);
            }
        }

        return deviceRegisters;
    }
}
