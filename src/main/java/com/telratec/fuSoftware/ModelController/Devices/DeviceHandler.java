/*
 * Lazily created single store of all devices and the currently selected one. initializeNewDevice
 * builds a Device, which adds itself to the list while it is constructed. It then fills the
 * register values either by starting an update from the connected device when update-on-connect is
 * on, or from each register's default when offline, and finally selects the device.
 * updateRegisters writes each register's value back through setValue and refreshes its resource
 * bundle.
 */
package com.telratec.fuSoftware.ModelController.Devices;

import com.telratec.fuSoftware.ModelController.Devices.TreeView.AllParameterGroups.ParameterGroup;
import com.telratec.fuSoftware.ModelController.IO.SerialPortConfig;
import com.telratec.fuSoftware.Util.SerialIOUtils;
import com.telratec.fuSoftware.Util.Settings;

import java.util.ArrayList;
import java.util.List;

public class DeviceHandler {
    private static DeviceHandler instance;
    private List<Device> devices;
    private Device selectedDevice;

    private DeviceHandler(){
        this.devices = new ArrayList<>();
    }

    public static DeviceHandler getInstance(){
        if (instance == null){
            instance = new DeviceHandler();
        }
        return instance;
    }

    public List<Device> getDevices() {
        return devices;
    }

    public Device getSelectedDevice() {
        return selectedDevice;
    }

    public boolean initializeNewDevice(String newName, SerialPortConfig newDeviceConfig, boolean deviceConnected) {
        Device device = new Device(newName, newDeviceConfig);
        // A connected device with update-on-connect turned off matches neither branch and keeps
        // the values it was constructed with.
        if (Settings.getInstance().isUpdateOnConnect() && deviceConnected){
            SerialIOUtils.getInstance().updateDeviceTask(device);
        }
        else if (!deviceConnected){
            //Init the Values from defaultValue
            for (ParameterGroup group : device.getParameterGroups().getParameterGroupList()) {
                for (AbstractDeviceRegister abstractDeviceRegister : group.getRegisters()) {
                    DeviceRegister reg = ((DeviceRegister) abstractDeviceRegister);
                    if (reg != null){
                        // The default is truncated to an int before it is stored, e.g. 3.9 becomes
                        // 3.
                        reg.setValue(reg.defaultValueProperty().getValue().intValue());
                    }
                }
            }
        }
        setSelectedDevice(device);
        // Returns true on every path that reaches this line.
        return true;
    }

    public void updateRegisters(Device device) {
        for (ParameterGroup group : device.getParameterGroups().getParameterGroupList()) {
            for (AbstractDeviceRegister abstractDeviceRegister : group.getRegisters()) {
                DeviceRegister reg = ((DeviceRegister) abstractDeviceRegister);
                if (reg != null){
                    // Writes the value back in its int form, dropping any fraction, e.g. 12.7
                    // becomes 12.
                    reg.setValue(reg.getIntValue());
                    reg.setResourceBundle();
                }
            }
        }
    }

    public void setSelectedDevice(Device selectedDevice) {
        this.selectedDevice = selectedDevice;
    }
}
