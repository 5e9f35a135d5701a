/*
 * Captures a device's name, serial settings, device type and visible parameter groups as a
 * JAXB-mappable snapshot under an ExportDevice root element. The Device constructor copies the
 * values once, so later changes to the device do not show up here. Each visible group becomes an
 * ExportParameterGroup, which in turn converts its registers. Fields are bound directly, and the
 * public no-argument constructor lets JAXB create an instance when reading.
 */
package com.telratec.fuSoftware.Util.ExportDevice;

import com.telratec.fuSoftware.ModelController.Devices.Device;
import com.telratec.fuSoftware.ModelController.Devices.TreeView.AllParameterGroups.VisibleParameterGroup;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "ExportDevice")
@XmlAccessorType(XmlAccessType.FIELD)
public class ExportDevice implements Serializable {
    private String name;

    /**
     * Written as a ParameterGroups wrapper holding one ParameterGroup element per group, in the
     * device's list order.
     */
    @XmlElementWrapper(name = "ParameterGroups")
    @XmlElement(name = "ParameterGroup")
    private List<ExportParameterGroup> parameterGroups;

    private String baudRate;

    private int address;

    private String portName;

    private String type;

    public ExportDevice() {}

    public ExportDevice(Device device) {
        this.name = device.getName();

        // Stores the baud rate enum constant's name rather than a numeric rate, so Enum.valueOf
        // can map it back.
        this.baudRate = device.getConfig().getBaudRate().name();
        this.address = device.getConfig().getAddress();
        this.portName = device.getConfig().getPortName();

        this.type = device.getConfig().getDevice();

        this.parameterGroups = new ArrayList<>();
        for(VisibleParameterGroup parameterGroup:device.getParameterGroups().getParameterGroupList()) {
            ExportParameterGroup exportParameterGroup = new ExportParameterGroup(parameterGroup);
            parameterGroups.add(exportParameterGroup);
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
