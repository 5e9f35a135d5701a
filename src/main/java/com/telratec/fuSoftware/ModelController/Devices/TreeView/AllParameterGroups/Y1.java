/*
 * Creates the group at the given index with 31 registers, C100 through C11e, the counter formatted
 * as two lowercase hex digits.
 */
package com.telratec.fuSoftware.ModelController.Devices.TreeView.AllParameterGroups;

import com.telratec.fuSoftware.ModelController.Devices.DeviceRegister;

public class Y1 extends VisibleParameterGroup {

    public Y1(int index) {
        super(index);

        // add registers
        for(int i = 0; i <= 0x1e; i++) {
            this.registers.add(new DeviceRegister(String.format("C1%02x", i)));
        }
    }

}
