package com.telratec.fuSoftware.View.RightPanel;

import com.telratec.fuSoftware.ModelController.Devices.Device;
import com.telratec.fuSoftware.ModelController.Devices.DeviceHandler;
import com.telratec.fuSoftware.ModelController.Devices.DeviceRegister;
import com.telratec.fuSoftware.Util.SerialIOUtils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import javafx.beans.property.SimpleStringProperty;

public class LoggingTableEntry {

        private final SimpleStringProperty timestamp;

    private final SimpleStringProperty time;

    private SimpleStringProperty currentFrequency;

    private SimpleStringProperty motorcurrent;

    private SimpleStringProperty enginespeed;

    private SimpleStringProperty voltage_A11;

    private SimpleStringProperty voltage_A12;

    private SimpleStringProperty enginetemperature;

    Device device;

    public LoggingTableEntry() {
        LocalDateTime now = LocalDateTime.now();
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
        DateTimeFormatter timeFormatter = DateTimeFormatter.ofPattern("HH.mm.ss:SSS");

        String timestamp = now.format(formatter);
        String time = timeFormatter.format(now.toLocalTime());
        this.device = DeviceHandler.getInstance().getSelectedDevice();

        this.timestamp = new SimpleStringProperty(timestamp);
        this.time = new SimpleStringProperty(time);
        System.out.println("Formatierte Zeit: " + time);
        if (DeviceHandler.getInstance().getSelectedDevice().getConfig().getDevice().contains("ST500")) {

            currentFrequency = new SimpleStringProperty(getFormattedValue(device.getDeviceRegisterByName("7000")) + " Hz");
            motorcurrent = new SimpleStringProperty(getFormattedValue(device.getDeviceRegisterByName("7004")) + " mA");
            enginespeed = new SimpleStringProperty(getFormattedValue(device.getDeviceRegisterByName("7014")) + " pro Min");
            voltage_A11 = new SimpleStringProperty(getFormattedValue(device.getDeviceRegisterByName("7009")) + " Volt");
            voltage_A12 = new SimpleStringProperty(getFormattedValue(device.getDeviceRegisterByName("7010")) + " Volt");
            enginetemperature = new SimpleStringProperty(getFormattedValue(device.getDeviceRegisterByName("7041")) + " °C");

            System.out.println("Gerätemodell: " + SerialIOUtils.getInstance().getSelectedDeviceModel());



        } else if (DeviceHandler.getInstance().getSelectedDevice().getConfig().getDevice().contains("ST600")) {
            currentFrequency = new SimpleStringProperty(getFormattedValue(device.getDeviceRegisterByName("1100")));
            motorcurrent = new SimpleStringProperty(getFormattedValue(device.getDeviceRegisterByName("1104")));
            enginespeed = new SimpleStringProperty(getFormattedValue(device.getDeviceRegisterByName("1105")));
            voltage_A11 = new SimpleStringProperty(getFormattedValue(device.getDeviceRegisterByName("1119")));
            voltage_A12 = new SimpleStringProperty(getFormattedValue(device.getDeviceRegisterByName("1120")));
            enginetemperature = new SimpleStringProperty(getFormattedValue(device.getDeviceRegisterByName("1100")));
            System.out.println("ST600");

        }else if(DeviceHandler.getInstance().getSelectedDevice().getConfig().getDevice().contains("ST300")){
            currentFrequency = new SimpleStringProperty(getFormattedValue(device.getDeviceRegisterByName("1100")));
            motorcurrent = new SimpleStringProperty(getFormattedValue(device.getDeviceRegisterByName("1104")));
            enginespeed = new SimpleStringProperty(getFormattedValue(device.getDeviceRegisterByName("1105")));
            voltage_A11 = new SimpleStringProperty(getFormattedValue(device.getDeviceRegisterByName("1119")));
            voltage_A12 = new SimpleStringProperty(getFormattedValue(device.getDeviceRegisterByName("1120")));
            enginetemperature = new SimpleStringProperty(getFormattedValue(device.getDeviceRegisterByName("1100")));
            System.out.println("ST300");

        }else System.out.println("Fehler");
    }

    private String getFormattedValue(DeviceRegister deviceRegister) {
        NumberFormat formatter = new DecimalFormat("#.##");
        return formatter.format(deviceRegister.valueProperty().getValue().doubleValue() / deviceRegister.representationProperty().doubleValue());
    }

    public String getTimestamp() {
        return timestamp.get();
    }

    public void setTimestamp(String timestamp) {
        this.timestamp.set(timestamp);
    }

    public String getTime() {
        return time.get();
    }

    public String getCurrentFrequency() {
        return currentFrequency.get();
    }

    public void setCurrentFrequency(String currentFrequency) {
        this.currentFrequency.set(currentFrequency);
    }

    public String getMotorcurrent() {
        return motorcurrent.get();
    }

    public void setMotorcurrent(String motorcurrent) {
        this.motorcurrent.set(motorcurrent);
    }

    public String getEnginespeed() {
        return enginespeed.get();
    }

    public void setEnginespeed(String enginespeed) {
        this.enginespeed.set(enginespeed);
    }

    public String getVoltage_A11() {
        return voltage_A11.get();
    }

    public void setVoltage_A11(String voltage_A11) {
        this.voltage_A11.set(voltage_A11);
    }

    public String getVoltage_A12() {
        return voltage_A12.get();
    }

    public void setVoltage_A12(String voltage_A12) {
        this.voltage_A12.set(voltage_A12);
    }

    public String getEnginetemperature() {
        return enginetemperature.get();
    }

    public void setEnginetemperature(String enginetemperature) {
        this.enginetemperature.set(enginetemperature);
    }
}
