package com.telratec.fuSoftware.ModelController.Devices.TreeView;

import com.telratec.fuSoftware.ModelController.Devices.AbstractDeviceRegister;

/**
 * A register that is read from the device but has no register data to be shown with.
 */
public class NonVisibleDeviceRegister extends AbstractDeviceRegister {
    public NonVisibleDeviceRegister(Integer name) {
        super(name);
    }
}
