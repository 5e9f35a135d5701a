/*
 * Builds one row of the logging table. When constructed, it stamps the current date and time. It
 * then copies six measurement values from the selected device's registers into JavaFX string
 * properties, choosing the register set by the device model string. getFormattedValue scales each
 * raw register value by its representation and formats the result. The getters feed the table
 * columns through PropertyValueFactory and also feed the CSV export. Each row is a snapshot: its
 * strings are built once and do not follow later register changes.
 */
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

        /**
         * Holds only the date part, in a year-month-day pattern; the clock time is kept separately
         * in time.
         */
        private final SimpleStringProperty timestamp;

    private final SimpleStringProperty time;

    private SimpleStringProperty currentFrequency;

    private SimpleStringProperty motorcurrent;

    private SimpleStringProperty enginespeed;

    private SimpleStringProperty voltageAI1;

    private SimpleStringProperty voltageAI2;

    private SimpleStringProperty enginetemperature;

    /**
     * Set once in the constructor to the device selected at that moment, and all register lookups
     * go through it, while the model checks below ask DeviceHandler for the selected device again.
     */
    Device device;

    /**
     * Everything is read here, so the row reflects the register values held at this instant;
     * LoggingTest creates one of these per timer tick on the JavaFX thread.
     */
    public LoggingTableEntry() {
        LocalDateTime now = LocalDateTime.now();
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
        // Example: a clock time of 14:05:09.123 renders as "14.05.09:123", with dots between the
        // fields and a colon before the milliseconds.
        DateTimeFormatter timeFormatter = DateTimeFormatter.ofPattern("HH.mm.ss:SSS");

        String timestamp = now.format(formatter);
        String time = timeFormatter.format(now.toLocalTime());
        this.device = DeviceHandler.getInstance().getSelectedDevice();

        this.timestamp = new SimpleStringProperty(timestamp);
        this.time = new SimpleStringProperty(time);
        System.out.println("Formatierte Zeit: " + time);
        // The model string is tested with contains in the order ST500, ST600, ST300, and the first
        // match wins; if none matches, the six measurement properties stay null and only the date
        // and time are set.
        if (DeviceHandler.getInstance().getSelectedDevice().getConfig().getDevice().contains("ST500")) {

            // Only this branch appends unit suffixes, so ST500 cells read like "50 Hz" while ST600
            // and ST300 cells hold bare numbers.
            currentFrequency = new SimpleStringProperty(getFormattedValue(device.getDeviceRegisterByName("7000")) + " Hz");
            motorcurrent = new SimpleStringProperty(getFormattedValue(device.getDeviceRegisterByName("7004")) + " mA");
            enginespeed = new SimpleStringProperty(getFormattedValue(device.getDeviceRegisterByName("7014")) + " pro Min");
            voltageAI1 = new SimpleStringProperty(getFormattedValue(device.getDeviceRegisterByName("7009")) + " Volt");
            voltageAI2 = new SimpleStringProperty(getFormattedValue(device.getDeviceRegisterByName("7010")) + " Volt");
            enginetemperature = new SimpleStringProperty(getFormattedValue(device.getDeviceRegisterByName("7041")) + " °C");

            System.out.println("Gerätemodell: " + SerialIOUtils.getInstance().getSelectedDeviceModel());



        } else if (DeviceHandler.getInstance().getSelectedDevice().getConfig().getDevice().contains("ST600")) {
            // ST600 and ST300 look up the same register names, so rows for both models are built
            // identically.
            currentFrequency = new SimpleStringProperty(getFormattedValue(device.getDeviceRegisterByName("1100")));
            motorcurrent = new SimpleStringProperty(getFormattedValue(device.getDeviceRegisterByName("1104")));
            enginespeed = new SimpleStringProperty(getFormattedValue(device.getDeviceRegisterByName("1105")));
            voltageAI1 = new SimpleStringProperty(getFormattedValue(device.getDeviceRegisterByName("1119")));
            voltageAI2 = new SimpleStringProperty(getFormattedValue(device.getDeviceRegisterByName("1120")));
            enginetemperature = new SimpleStringProperty(getFormattedValue(device.getDeviceRegisterByName("1100")));
            System.out.println("ST600");

        }else if(DeviceHandler.getInstance().getSelectedDevice().getConfig().getDevice().contains("ST300")){
            currentFrequency = new SimpleStringProperty(getFormattedValue(device.getDeviceRegisterByName("1100")));
            motorcurrent = new SimpleStringProperty(getFormattedValue(device.getDeviceRegisterByName("1104")));
            enginespeed = new SimpleStringProperty(getFormattedValue(device.getDeviceRegisterByName("1105")));
            voltageAI1 = new SimpleStringProperty(getFormattedValue(device.getDeviceRegisterByName("1119")));
            voltageAI2 = new SimpleStringProperty(getFormattedValue(device.getDeviceRegisterByName("1120")));
            enginetemperature = new SimpleStringProperty(getFormattedValue(device.getDeviceRegisterByName("1100")));
            System.out.println("ST300");

        }else System.out.println("Fehler");
    }

    /**
     * Divides the raw register value by the register's representation and formats the result with
     * at most two decimals, dropping trailing zeros: 1234 / 100 gives "12.34" and 5000 / 100 gives
     * "50". The double division never throws; a representation of 0 yields an infinite or NaN
     * result that DecimalFormat prints as a symbol. The decimal separator follows the default
     * locale.
     */
    private String getFormattedValue(DeviceRegister deviceRegister) {
        NumberFormat formatter = new DecimalFormat("#.##");
        return formatter.format(deviceRegister.valueProperty().getValue().doubleValue() / deviceRegister.representationProperty().doubleValue());
    }

    public String getTimestamp() {
        return timestamp.get();
    }

    /**
     * Setters replace the stored text, but the table columns read through the getters, so a change
     * appears only after the table re-reads its cells.
     */
    public void setTimestamp(String timestamp) {
        this.timestamp.set(timestamp);
    }

    /**
     * There is no setter for the clock time; it stays as stamped at construction.
     */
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

    public String getVoltageAI1() {
        return voltageAI1.get();
    }

    public void setVoltageAI1(String voltageAI1) {
        this.voltageAI1.set(voltageAI1);
    }

    public String getVoltageAI2() {
        return voltageAI2.get();
    }

    public void setVoltageAI2(String voltageAI2) {
        this.voltageAI2.set(voltageAI2);
    }

    public String getEnginetemperature() {
        return enginetemperature.get();
    }

    public void setEnginetemperature(String enginetemperature) {
        this.enginetemperature.set(enginetemperature);
    }
}
