/*
 * Lists the USB devices attached to the root hub through javax.usb, prints them, and reports
 * whether any were found.
 */
package com.telratec.fuSoftware.ModelController.Devices;

import java.util.List;

import javax.usb.UsbDevice;
import javax.usb.UsbException;
import javax.usb.UsbHostManager;
import javax.usb.UsbHub;
import javax.usb.UsbServices;

public class USBDeviceDetection {

    /**
     * Returns true only when the root hub lists at least one attached device. A UsbException from
     * the root-hub lookup is printed and then rethrown.
     */
    public boolean initialize() throws UsbException {
        boolean usbDevicesFound = false;
        // This call is outside the try, so a UsbException from it propagates without the
        // stack-trace print.
        UsbServices usbServices = UsbHostManager.getUsbServices();

        try {
            UsbHub rootHub = usbServices.getRootUsbHub();

            // Abfragen der Liste der angeschlossenen USB-Geräte
            List<UsbDevice> usbDevices = rootHub.getAttachedUsbDevices();
            if (usbDevices.isEmpty()) {
                System.out.println("Keine USB-Geräte gefunden.");
            } else {
                System.out.println("Gefundene USB-Geräte:");
                // Only devices attached directly to the root hub are listed. A hub shows up as one
                // entry, and the devices behind it are not listed.
                for (UsbDevice usbDevice : usbDevices) {
                    System.out.println(usbDevice);
                }
                usbDevicesFound = true; 
            }
            return usbDevicesFound;
        } catch (UsbException e) {
            e.printStackTrace();
            throw e;
        }
    }
}
