/*
 * Holds the same device fields as ExportDevice but has no XML annotations and no no-argument
 * constructor. It is filled only from a live Device or from an already loaded ExportDevice. The
 * Device path repeats ExportDevice's conversion, while the ExportDevice path takes the stored
 * values as they are.
 */
package com.telratec.fuSoftware.Util.ExportDevice;

import com.telratec.fuSoftware.ModelController.Devices.Device;
import com.telratec.fuSoftware.ModelController.Devices.TreeView.AllParameterGroups.VisibleParameterGroup;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ExportDeviceNew implements Serializable {

    private String name;

    private String type;

    private List<ExportParameterGroup> parameterGroups;

    private String baudRate;

    private int address;

    private String portName;

    public ExportDeviceNew(Device device) {
        this.name = device.getName();

        this.baudRate = device.getConfig().getBaudRate().name();
        this.address = device.getConfig().getAddress();
        this.portName = device.getConfig().getPortName();

        this.type = device.getConfig().getDevice();

        // One ExportParameterGroup per visible group, in list order, so both constructors give the
        // same structure.
        this.parameterGroups = new ArrayList<>();
        for(VisibleParameterGroup parameterGroup:device.getParameterGroups().getParameterGroupList()) {
            ExportParameterGroup exportParameterGroup = new ExportParameterGroup(parameterGroup);
            parameterGroups.add(exportParameterGroup);
        }
    }

    /**
     * Converts an ExportDevice snapshot; the baud rate stays the stored constant name instead of
     * being read from a config.
     */
    public ExportDeviceNew(ExportDevice deviceOld) {
        this.name = deviceOld.getName();

        this.baudRate = deviceOld.getBaudRate();
        this.address = deviceOld.getAddress();
        this.portName = deviceOld.getPortName();

        this.type = deviceOld.getType();

        // The list is new, but its elements are the same ExportParameterGroup objects as in
        // deviceOld, so a change to a group through either instance shows in both.
        this.parameterGroups = new ArrayList<>();
        for(ExportParameterGroup parameterGroup:deviceOld.getParameterGroups()) {
            parameterGroups.add(parameterGroup);
        }
    }

    public String getName() {
        return name;
    }

    public List<ExportParameterGroup> getParameterGroups() {
        return parameterGroups;
    }

    public String getBaudRate() {
        return baudRate;
    }

    public int getAddress() {
        return address;
    }

    public String getPortName() {
        return portName;
    }

    public String getType() {
        return type;
    }
}
