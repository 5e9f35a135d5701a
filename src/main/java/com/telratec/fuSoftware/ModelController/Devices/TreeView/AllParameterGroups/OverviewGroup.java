/*
 * Gathers a fixed set of hidden registers whose values feed an overview, choosing them by the
 * device model string that SerialIOUtils reports at construction time. It extends ParameterGroup
 * directly rather than VisibleParameterGroup, so it has no getDeviceRegisters filter and its
 * registers are built from numeric addresses as NonVisibleDeviceRegister objects. The register set
 * is fixed once in the constructor; a later model change does not rebuild it.
 */
package com.telratec.fuSoftware.ModelController.Devices.TreeView.AllParameterGroups;

import com.telratec.fuSoftware.ModelController.Devices.TreeView.NonVisibleDeviceRegister;
import com.telratec.fuSoftware.Util.SerialIOUtils;

/**
 * Pseudo parameter group to concentrate all overview values.
 */
public class OverviewGroup extends ParameterGroup
{
    @SuppressWarnings("unused")
    public OverviewGroup(int inTreeView)
    {
        super(inTreeView);

        // Model matching uses exact, case-sensitive equals, so a model string other than "ST500",
        // "ST600" or "ST300" adds nothing and leaves the group with an empty register list.
        if (SerialIOUtils.getInstance().getSelectedDeviceModel().equals("ST500"))
        {
            registers.add(new NonVisibleDeviceRegister(0x3000));
            registers.add(new NonVisibleDeviceRegister(0xf200));
            registers.add(new NonVisibleDeviceRegister(0x7007));
            registers.add(new NonVisibleDeviceRegister(0x7008));
            registers.add(new NonVisibleDeviceRegister(0x7009));
            registers.add(new NonVisibleDeviceRegister(0x700A));
            registers.add(new NonVisibleDeviceRegister(0x700B));
        }
        else if (SerialIOUtils.getInstance().getSelectedDeviceModel().equals("ST600"))
        {
            registers.add(new NonVisibleDeviceRegister(0x110C));
            registers.add(new NonVisibleDeviceRegister(0x110D));
            registers.add(new NonVisibleDeviceRegister(0x1113));
            registers.add(new NonVisibleDeviceRegister(0x1114));
            registers.add(new NonVisibleDeviceRegister(0x1115));
            registers.add(new NonVisibleDeviceRegister(0x1116));
            registers.add(new NonVisibleDeviceRegister(0x1101));
        }
        else if (SerialIOUtils.getInstance().getSelectedDeviceModel().equals("ST300"))
        {
            // ST300 receives the same seven addresses in the same order as ST600, so both models
            // yield identical overview groups.
            registers.add(new NonVisibleDeviceRegister(0x110C));
            registers.add(new NonVisibleDeviceRegister(0x110D));
            registers.add(new NonVisibleDeviceRegister(0x1113));
            registers.add(new NonVisibleDeviceRegister(0x1114));
            registers.add(new NonVisibleDeviceRegister(0x1115));
            registers.add(new NonVisibleDeviceRegister(0x1116));
            registers.add(new NonVisibleDeviceRegister(0x1101));
        }
    }

    @Override
    public String toString()
    {
        // Overrides the inherited class-name lookup with a fixed label, so no translation key is
        // read and no selected device is consulted when this group is shown.
        return "OverviewGroup";
    }
}
