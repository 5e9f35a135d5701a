/*
 * Pairs a register's numeric name with its current value, both as ints, bound to XML by field.
 */
package com.telratec.fuSoftware.Util.ExportDevice;

import com.telratec.fuSoftware.ModelController.Devices.DeviceRegister;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ExportRegister")
public class ExportRegister implements Serializable {

    private int value;

    private int name;

    public ExportRegister() {}

    ExportRegister(DeviceRegister register) {
        this.name = register.getName();
        // intValue() narrows whatever Number the property holds, so a fractional value such as
        // 12.7 becomes 12.
        this.value = register.valueProperty().getValue().intValue();
    }

    public int getValue() {
        return value;
    }

    public int getName() {
        return name;
    }
}
