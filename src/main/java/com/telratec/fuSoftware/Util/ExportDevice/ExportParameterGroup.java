/*
 * Snapshot of one visible parameter group: its kind and the current values of its registers, bound
 * to XML by field. The package-private constructor is used by the device export classes. The
 * public no-argument constructor lets JAXB create an instance when reading.
 */
package com.telratec.fuSoftware.Util.ExportDevice;

import com.telratec.fuSoftware.ModelController.Devices.DeviceRegister;
import com.telratec.fuSoftware.ModelController.Devices.TreeView.AllParameterGroups.VisibleParameterGroup;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ExportParameterGroup")
public class ExportParameterGroup implements Serializable {
    private String type;

    @XmlElementWrapper(name = "Registers")
    @XmlElement(name = "Register")
    private List<ExportRegister> registers;

    public ExportParameterGroup() {}

    ExportParameterGroup(VisibleParameterGroup parameterGroup) {
        // The runtime subclass's simple name records which kind of group this was, so renaming
        // that class changes what exported files contain.
        this.type = parameterGroup.getClass().getSimpleName();

        this.registers = new ArrayList<>();
        // One ExportRegister per device register, keeping the group's register order.
        for(DeviceRegister deviceRegister:parameterGroup.getDeviceRegisters()) {
            registers.add(new ExportRegister(deviceRegister));
        }
    }

    public String getType() {
        return type;
    }

    public List<ExportRegister> getRegisters() {
        return registers;
    }
}
