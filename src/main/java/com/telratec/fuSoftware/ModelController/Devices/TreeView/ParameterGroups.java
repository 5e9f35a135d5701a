/*
 * Builds the parameter groups of a device tree for the device model that is selected when the
 * constructor runs. The ST500 gets the F, E, B, Y and D groups, and every other model gets the P
 * groups, with P173 in slot 3 for the ST300 and P17 there otherwise. Each group is built with its
 * index in the list, and the overview group is built with the list size, the next free index.
 * Getters expose the list, the model-specific groups and a lookup by class simple name.
 */
package com.telratec.fuSoftware.ModelController.Devices.TreeView;

import com.telratec.fuSoftware.ModelController.Devices.TreeView.AllParameterGroupST600.P00;
import com.telratec.fuSoftware.ModelController.Devices.TreeView.AllParameterGroupST600.P05;
import com.telratec.fuSoftware.ModelController.Devices.TreeView.AllParameterGroupST600.P06;
import com.telratec.fuSoftware.ModelController.Devices.TreeView.AllParameterGroupST600.P17;
import com.telratec.fuSoftware.ModelController.Devices.TreeView.AllParameterGroupST600.P173;
import com.telratec.fuSoftware.ModelController.Devices.TreeView.AllParameterGroupST600.P20;
import com.telratec.fuSoftware.ModelController.Devices.TreeView.AllParameterGroupST600.P21;
import com.telratec.fuSoftware.ModelController.Devices.TreeView.AllParameterGroupST600.P22;
import com.telratec.fuSoftware.ModelController.Devices.TreeView.AllParameterGroupST600.P23;
import com.telratec.fuSoftware.ModelController.Devices.TreeView.AllParameterGroupST600.P24;
import com.telratec.fuSoftware.ModelController.Devices.TreeView.AllParameterGroupST600.P25;
import com.telratec.fuSoftware.ModelController.Devices.TreeView.AllParameterGroupST600.P26;
import com.telratec.fuSoftware.ModelController.Devices.TreeView.AllParameterGroupST600.P28;
import com.telratec.fuSoftware.ModelController.Devices.TreeView.AllParameterGroups.B0;
import com.telratec.fuSoftware.ModelController.Devices.TreeView.AllParameterGroups.D0;
import com.telratec.fuSoftware.ModelController.Devices.TreeView.AllParameterGroups.E0;
import com.telratec.fuSoftware.ModelController.Devices.TreeView.AllParameterGroups.E1;
import com.telratec.fuSoftware.ModelController.Devices.TreeView.AllParameterGroups.E2;
import com.telratec.fuSoftware.ModelController.Devices.TreeView.AllParameterGroups.E3;
import com.telratec.fuSoftware.ModelController.Devices.TreeView.AllParameterGroups.F0;
import com.telratec.fuSoftware.ModelController.Devices.TreeView.AllParameterGroups.F1;
import com.telratec.fuSoftware.ModelController.Devices.TreeView.AllParameterGroups.F2;
import com.telratec.fuSoftware.ModelController.Devices.TreeView.AllParameterGroups.F3;
import com.telratec.fuSoftware.ModelController.Devices.TreeView.AllParameterGroups.F4;
import com.telratec.fuSoftware.ModelController.Devices.TreeView.AllParameterGroups.F5;
import com.telratec.fuSoftware.ModelController.Devices.TreeView.AllParameterGroups.F6;
import com.telratec.fuSoftware.ModelController.Devices.TreeView.AllParameterGroups.F7;
import com.telratec.fuSoftware.ModelController.Devices.TreeView.AllParameterGroups.F8;
import com.telratec.fuSoftware.ModelController.Devices.TreeView.AllParameterGroups.F9;
import com.telratec.fuSoftware.ModelController.Devices.TreeView.AllParameterGroups.FA;
import com.telratec.fuSoftware.ModelController.Devices.TreeView.AllParameterGroups.FB;
import com.telratec.fuSoftware.ModelController.Devices.TreeView.AllParameterGroups.FC;
import com.telratec.fuSoftware.ModelController.Devices.TreeView.AllParameterGroups.OverviewGroup;
import com.telratec.fuSoftware.ModelController.Devices.TreeView.AllParameterGroups.VisibleParameterGroup;
import com.telratec.fuSoftware.ModelController.Devices.TreeView.AllParameterGroups.Y0;
import com.telratec.fuSoftware.ModelController.Devices.TreeView.AllParameterGroups.Y1;
import com.telratec.fuSoftware.Util.I18nUtils;
import com.telratec.fuSoftware.Util.SerialIOUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The parameter groups of a device, built for the selected device model.
 */
public class ParameterGroups extends AbstractTreeItem {
    /**
     * Groups in tree order; the number each group was built with equals its index here. The
     * overview group is kept apart and is not in this list.
     */
    private final List<VisibleParameterGroup> parameterGroupList = new ArrayList<>();
    private final OverviewGroup overviewGroup;
    /**
     * Set only for the ST500; null for every other model.
     */
    private D0 d0;
    /**
     * Set for any model other than ST500 and ST300; null for those two.
     */
    private P17 p17;
    /**
     * Set only for the ST300; null otherwise.
     */
    private P173 p173;

    public ParameterGroups() {
        // Read once, so a later change of the selected model does not rebuild these groups. A null
        // model makes the equals call below throw NullPointerException.
        String model = SerialIOUtils.getInstance().getSelectedDeviceModel();
        if (model.equals("ST500")) {
            d0 = new D0(20);
            // Twenty groups at indices 0 to 19; D0 follows at index 20, giving 21 groups in all.
            parameterGroupList.addAll(List.of(new F0(0), new F1(1), new F2(2), new F3(3), new F4(4), new F5(5),
                    new F6(6), new F7(7), new F8(8), new F9(9), new FA(10), new FB(11), new FC(12), new E0(13),
                    new E1(14), new E2(15), new E3(16), new B0(17), new Y0(18), new Y1(19)));
            parameterGroupList.add(d0);
        } else {
            parameterGroupList.addAll(List.of(new P00(0), new P05(1), new P06(2)));
            // Slot 3 holds P173 for the ST300 and P17 for the ST600 or any other model name.
            if (model.equals("ST300")) {
                p173 = new P173(3);
                parameterGroupList.add(p173);
            } else {
                p17 = new P17(3);
                parameterGroupList.add(p17);
            }
            // Indices 4 to 11 complete a list of 12 groups.
            parameterGroupList.addAll(List.of(new P20(4), new P21(5), new P22(6), new P23(7), new P24(8),
                    new P25(9), new P26(10), new P28(11)));
        }
        // Runs after the list is complete so the size is final: 21 for the ST500 and 12 otherwise,
        // one past the last group's index.
        overviewGroup = new OverviewGroup(parameterGroupList.size());
    }

    /**
     * Returns the list itself, not a copy, so a caller's changes affect this object.
     */
    public List<VisibleParameterGroup> getParameterGroupList() {
        return parameterGroupList;
    }

    public D0 getD0() {
        return d0;
    }

    public P17 getP17() {
        return p17;
    }

    public P173 getP173() {
        return p173;
    }

    public OverviewGroup getOverviewGroup() {
        return overviewGroup;
    }

    /**
     * Returns the first group whose class simple name equals the argument exactly, such as "P05";
     * the overview group is not searched.
     */
    public VisibleParameterGroup getParameterGroupByName(String simpleClassName) {
        for (VisibleParameterGroup parameterGroup : parameterGroupList) {
            if (parameterGroup.getClass().getSimpleName().equals(simpleClassName)) {
                return parameterGroup;
            }
        }
        // Reached when no group of that name exists for the current model, for example "D0" on an
        // ST600.
        return null;
    }

    @Override
    public String toString() {
        return I18nUtils.getInstance().getNames().getReferenceString("device.parameterGroups");
    }
}
