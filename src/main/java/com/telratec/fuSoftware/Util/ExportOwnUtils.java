/*
 * Saves a device to a .stexp file, either as a Java-serialized ExportDeviceNew or as UTF-8 XML of
 * an ExportDevice, and reads such files back. Import first tries XML, then falls back to
 * deserialization limited by a class-name allowlist, turning an older ExportDevice into an
 * ExportDeviceNew. importAndOverwriteDeviceTask stops the Updater and runs a background JavaFX
 * Task that writes changed register values to the device while a modal progress dialog blocks the
 * caller. initializeNewDeviceFromFile builds a serial config from the file, registers and selects
 * a new device, then runs that overwrite import on it.
 */
package com.telratec.fuSoftware.Util;

import com.ghgande.j2mod.modbus.ModbusException;
import com.telratec.fuSoftware.Main;
import com.telratec.fuSoftware.ModelController.BaudRate;
import com.telratec.fuSoftware.ModelController.Devices.Device;
import com.telratec.fuSoftware.ModelController.Devices.DeviceHandler;
import com.telratec.fuSoftware.ModelController.Devices.DeviceRegister;
import com.telratec.fuSoftware.ModelController.IO.SerialCommunicationHandler;
import com.telratec.fuSoftware.ModelController.IO.SerialPortConfig;
import com.telratec.fuSoftware.ModelController.IO.Updater;
import com.telratec.fuSoftware.ModelController.ViewController;
import com.telratec.fuSoftware.Util.ExportDevice.ExportDevice;
import com.telratec.fuSoftware.Util.ExportDevice.ExportDeviceNew;
import com.telratec.fuSoftware.Util.ExportDevice.ExportParameterGroup;
import com.telratec.fuSoftware.Util.ExportDevice.ExportRegister;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javafx.application.Platform;
import javafx.concurrent.Task;
import javafx.scene.control.Alert;
import javafx.stage.FileChooser;
import javafx.stage.Modality;
import javafx.stage.Stage;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.PropertyException;
import javax.xml.bind.Unmarshaller;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.sax.SAXSource;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Manages the exported .STEXP files. See {@link ExportOwnUtils#export2Path(Device, File)} and
 * {@link ExportOwnUtils#importAndOverwriteDeviceTask(Device, File)}
 */
public class ExportOwnUtils {

    /**
     * Eager singleton; the private constructor leaves getInstance as the only way to get an
     * instance.
     */
    private static ExportOwnUtils ourInstance = new ExportOwnUtils();
    /**
     * Filter for file choosers, matching the *.stexp files that this class writes and reads.
     */
    public static FileChooser.ExtensionFilter OWN_FILE_EXTENSION_FILTER = new FileChooser.ExtensionFilter("Telratec Export", "*.stexp");

    private ExportOwnUtils() {
    }

    public static ExportOwnUtils getInstance() {
        return ourInstance;
    }

    /**
     * Export Device with its struct as a serialized object
     *
     * @param device
     *            Device
     * @param exportFile
     *            Output location as File
     * @throws IOException
     */
    public void export2Path(Device device, File exportFile) throws IOException {
        ExportDeviceNew exportDevice = new ExportDeviceNew(device);
        // Passing false truncates an existing file instead of appending to it.
        try (FileOutputStream fOut = new FileOutputStream(exportFile, false);
                ObjectOutputStream objOut = new ObjectOutputStream(fOut)) {
            // Exactly one object is written, and importDeviceFromPath reads exactly one back.
            objOut.writeObject(exportDevice);
        }
        Main.logger.info("Device " + device.getName() + " exported in " + exportFile.getAbsolutePath());
    }

    public void exportAsXML(Device device, File exportFile) throws IOException {
        // XML uses the ExportDevice type, not ExportDeviceNew; importDeviceFromFile converts it
        // back after reading.
        ExportDevice exportDevice = new ExportDevice(device);

        try {
            // Create a new JAXBContext to marshall the object
            JAXBContext jaxbContext = JAXBContext.newInstance(ExportDevice.class);

            // Create a Marshaller
            Marshaller marshaller = jaxbContext.createMarshaller();

            // Enable formatted output
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);

            // Marshal the object and write it to StringWriter
            StringWriter sw = new StringWriter();
            // Marshalling goes to memory first, so the target file is only opened once marshalling
            // has succeeded and a JAXB error leaves an existing file untouched.
            marshaller.marshal(exportDevice, sw);

            // Export as utf-8 file to Path
            try (FileOutputStream fOut = new FileOutputStream(exportFile, false);
                    OutputStreamWriter out = new OutputStreamWriter(fOut, StandardCharsets.UTF_8)) {
                out.write(sw.toString());
                Main.logger.info("Device " + device.getName() + " exported as XML in " + exportFile.getAbsolutePath());
            }
        } catch (PropertyException e) {
            // JAXB errors are wrapped unchecked, so callers only have to declare IOException.
            throw new RuntimeException(e);
        } catch (JAXBException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * This method takes a readable STEXP from a File and imports it
     *
     * @param file
     *            Import Path of *.stexp file
     */
    private ExportDeviceNew importDeviceFromPath(File file) {

        ExportDeviceNew importedDevice;
        try (FileInputStream fIn = new FileInputStream(file);
                ObjectInputStream objIn = new ObjectInputStream(fIn) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    if (!isImportableClass(desc.getName())) {
                        throw new InvalidClassException(desc.getName(), "Class not allowed in export file");
                    }
                    return super.resolveClass(desc);
                }
            }) {
            Object importedObject = objIn.readObject(); // read once: a failed cast leaves no second object
            // A ClassCastException here means the file holds the old format; if the second cast
            // also fails, that ClassCastException is not caught below and leaves this method.
            try {
                // Try importing the new format
                importedDevice = (ExportDeviceNew) importedObject;
            } catch (Exception e) {
                // Try to import the old format and convert to a new one
                ExportDevice importedDeviceOld = (ExportDevice) importedObject;
                importedDevice = new ExportDeviceNew(importedDeviceOld);
            }
            // These checks only run with assertions enabled; otherwise an empty group list passes
            // through.
            assert importedDevice != null;
            assert importedDevice.getParameterGroups() != null;
            assert importedDevice.getParameterGroups().size() > 0;
            return importedDevice;
        } catch (IOException | ClassNotFoundException e) {
            // Read and allowlist errors are logged and shown in a dialog, and the method then
            // returns null.
            Main.logger.error(e.getMessage(), e);
            ViewController.getInstance().showExceptionDialog(null, e.getMessage(), e.getMessage(), e);
        }
        return null;
    }

    /**
     * Takes names in ObjectStreamClass form: array dimensions as leading '[', then either an
     * 'L...;' element descriptor or a one-letter primitive code. Example: "[[Ljava.lang.String;"
     * loses "[[" and then "L" and ";" to give java.lang.String, which is allowed, while "[I"
     * reduces to "I" and returns true. Only direct members of java.lang pass, so
     * java.lang.reflect.Proxy is refused, while every java.util subpackage and the application's
     * own package pass.
     */
    private static boolean isImportableClass(String name) {
        String className = name;
        while (className.startsWith("[")) {
            className = className.substring(1);
        }
        if (className.startsWith("L") && className.endsWith(";")) {
            className = className.substring(1, className.length() - 1);
        } else if (className.length() == 1) {
            return true;
        }
        return className.startsWith("com.telratec.fuSoftware.")
                || (className.startsWith("java.lang.") && className.indexOf('.', "java.lang.".length()) < 0)
                || className.startsWith("java.util.");
    }

    /**
     * Reads a *.stexp file: XML as exportAsXML writes it, else a serialized object as export2Path writes it
     */
    private ExportDeviceNew importDeviceFromFile(File file) {
        // A serialized binary file fails XML parsing, so importFromXML prints that exception and
        // returns null, and the file is then read as a serialized object.
        ExportDevice xmlDevice = ExportOwnUtils.importFromXML(file);
        return xmlDevice != null ? new ExportDeviceNew(xmlDevice) : importDeviceFromPath(file);
    }

    /**
     * Reads the whole file into memory as UTF-8 and unmarshals it through a SAX parser configured
     * below; every caught error prints its stack trace and yields null.
     */
    public static ExportDevice importFromXML(File file) {
        try {
            // Read the XML file content
            String xmlContent = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);

            // Create JAXBContext
            JAXBContext jaxbContext = JAXBContext.newInstance(ExportDevice.class);

            // Create Unmarshaller
            Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();

            // Parse with a parser that resolves no external entities
            SAXParserFactory parserFactory = SAXParserFactory.newInstance();
            // JAXB needs a namespace-aware parser when it unmarshals from a SAXSource.
            parserFactory.setNamespaceAware(true);
            parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            // setFeature throws for a feature the parser does not recognize; those exceptions are
            // caught below, so the import then returns null.
            parserFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

            // Unmarshal XML to ExportDevice
            StringReader reader = new StringReader(xmlContent);
            SAXSource source = new SAXSource(parserFactory.newSAXParser().getXMLReader(), new InputSource(reader));
            return (ExportDevice) unmarshaller.unmarshal(source);
        } catch (JAXBException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException | SAXException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * This method creates a new device and imports the parametrization and registervalues from a *.STEXP file
     *
     * @param file
     * @return true
     */
    public boolean initializeNewDeviceFromFile(File file) {
        // Import the exported parametrization from File
        ExportDeviceNew importedDevice = importDeviceFromFile(file);
        // With assertions disabled, a null import fails on the next line with a
        // NullPointerException.
        assert importedDevice != null;
        assert importedDevice.getType() != null;

        SerialPortConfig serialPortConfig;
        // The connection settings come from the file, so the new device uses the baud rate,
        // address, port and type it had when exported.
        serialPortConfig = new SerialPortConfig(
                BaudRate.valueOf(importedDevice.getBaudRate()),
                importedDevice.getAddress(),
                importedDevice.getPortName(),
                importedDevice.getType());

        // Probes the device first; the result is passed on as the device's connected flag.
        boolean deviceConnected = SerialIOUtils.getInstance().checkForDeviceTask(serialPortConfig);
        DeviceHandler.getInstance().initializeNewDevice(importedDevice.getName(), serialPortConfig, deviceConnected);

        // The device just initialized is taken to be the last entry of the device list.
        DeviceHandler.getInstance().setSelectedDevice(
                DeviceHandler.getInstance().getDevices().get(DeviceHandler.getInstance().getDevices().size() - 1));

        // The file is read a second time inside the task; its boolean result is ignored and this
        // method returns true in every case that reaches here.
        ExportOwnUtils.getInstance().importAndOverwriteDeviceTask(DeviceHandler.getInstance().getSelectedDevice(), file);
        return true;
    }

    /**
     * Reads a STEXP File and overwrites the given Device in a Background Task
     *
     * @param device
     *            Target Device
     * @param file
     *            Send Input File
     */
    public boolean importAndOverwriteDeviceTask(Device device, File file) {
        assert device != null;
        assert file != null;
        // The Updater is stopped before the import, and nothing in this method restarts it.
        Updater.getInstance().stop();
        // A one-element array lets the handler lambdas set the result, since a captured local
        // variable must be effectively final.
        final boolean[] success = { false };
        Task<Void> importTask = new Task<Void>() {

            @Override
            protected Void call() throws Exception {

                ExportDeviceNew importedDevice = importDeviceFromFile(file);
                assert importedDevice != null;

                // Calculate sendable registers
                long maxWork = 5;
                // Total work is 5 plus the register count of every group. Example: groups of 10
                // and 20 registers give 35, and progress starts at 5 of 35.
                for (int i = 0; i < importedDevice.getParameterGroups().size(); i++) {
                    maxWork = maxWork + (importedDevice.getParameterGroups().get(i).getRegisters().size());
                }

                updateProgress(5, maxWork);

                // Connects once if needed; the connection is left open after the import.
                if (!SerialCommunicationHandler.getInstance().isConnected()) {
                    SerialCommunicationHandler.getInstance().connect(device.getConfig());
                }
                // Each register advances the counter by one, whether skipped, written or failed,
                // and progress is reported before the increment, so with one register the last
                // reported value is 5 of 6.
                int doneWork = 5;// same as before
                Exception writeError = null; // reported after the other registers are written
                for (ExportParameterGroup parameterGroup : importedDevice.getParameterGroups()) {
                    for (ExportRegister exportRegister : parameterGroup.getRegisters()) {
                        // The numeric register name becomes a padded hex string; its first two
                        // characters stay hex, and the rest is parsed as hex and rewritten as a
                        // padded decimal, which forms the lookup key. These lines sit outside the
                        // try, so a failure here fails the whole task at once.
                        String hexString = SerialIOUtils
                                .addLeadingZerosToHexString(Integer.toHexString(exportRegister.getName()));
                        hexString = hexString.substring(0, 2) + SerialIOUtils
                                .addLeadingZerosToHexInt(String.valueOf(Integer.parseInt(hexString.substring(2), 16)));
                        try {
                            DeviceRegister deviceRegister = device.getDeviceRegisterByName(hexString);

                            // Do not change
                            if (deviceRegister == null
                                    || deviceRegister.getPreferredEditor() == PreferredEditor.NON_EDITABLE
                                    || deviceRegister.getDescription().contains("Reserved")
                                    || deviceRegister.getDescription().contains("Reserviert")
                                    || deviceRegister.getIntValue().intValue() == exportRegister.getValue()) {
                                // Registers that are missing, not editable, reserved, or already
                                // holding the value are skipped, but still count toward progress.
                                updateProgress(doneWork, maxWork);
                                doneWork++;
                                continue;
                            }
                            // The local value changes before the write, so it stays changed even
                            // if the write below fails.
                            deviceRegister.setValue(exportRegister.getValue());
                            // Without a connection, only the in-memory register value changes.
                            if (SerialCommunicationHandler.getInstance().isConnected()) {
                                SerialCommunicationHandler.getInstance().write(deviceRegister.getRegisterName(),
                                        deviceRegister.getIntValue(), deviceRegister.isUnsigned());
                            }
                        } catch (Exception e) {
                            // The loop continues after an error; only the latest error is kept,
                            // and it is rethrown after all registers.
                            writeError = e;
                            if (e instanceof ModbusException) {
                                System.out.println("ModbusException: " + e + " on Register name:"
                                        + hexString + " value: " + exportRegister.getValue());
                            } else {
                                System.out.println("ERROR: Register name:" + hexString + " value: "
                                        + exportRegister.getValue());
                            }
                        }
                        updateProgress(doneWork, maxWork);
                        doneWork++;
                    }
                }
                try {
                    // An interrupt during this short pause is logged and not passed on.
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    Main.logger.error("Interrupted\n" + e.getMessage(), e);
                }
                if (writeError != null) {
                    // Throwing makes the Task fail, which runs the onFailed handler instead of
                    // onSucceeded.
                    throw writeError;
                }

                return null;
            }

        };

        // The dialog's bar is bound to the task's progress, which updateProgress drives from the
        // background thread.
        Stage progressDialog = ViewController.getInstance().showProgressBarDialog(importTask.progressProperty(),
                "importDialog.confirmation.title");
        progressDialog.setAlwaysOnTop(true);
        // Close requests are consumed, so only the handlers below can close the dialog.
        progressDialog.setOnCloseRequest(event -> event.consume());
        // initModality throws if the stage is already showing, so this relies on the dialog being
        // shown only by showAndWait below.
        progressDialog.initModality(Modality.APPLICATION_MODAL);

        // Task handlers run on the JavaFX thread; success[0] is set before the dialog is closed,
        // so the value returned after showAndWait reflects the outcome.
        importTask.setOnFailed(e -> {
            success[0] = false;
            Platform.runLater(progressDialog::close);
            Main.logger.warn("Import failed");
            Alert alert = new Alert(Alert.AlertType.ERROR); // alert is an error
            alert.initOwner(ViewController.getInstance().getPrimaryStage());
            alert.setTitle(I18nUtils.getInstance().getNames().getReferenceString("importDialog.error.title"));
            alert.setHeaderText(I18nUtils.getInstance().getNames().getReferenceString("importDialog.error.header"));
            alert.setContentText(I18nUtils.getInstance().getNames().getReferenceString("importDialog.error.text"));
            alert.showAndWait();
        });

        importTask.setOnSucceeded(e -> {
            success[0] = true;
            Platform.runLater(progressDialog::close);
            Alert alert = new Alert(Alert.AlertType.INFORMATION); // alert is an success
            alert.initOwner(ViewController.getInstance().getPrimaryStage());
            alert.setTitle(I18nUtils.getInstance().getNames().getReferenceString("importDialog.success.title"));
            alert.setHeaderText(I18nUtils.getInstance().getNames().getReferenceString("importDialog.success.header"));
            alert.setContentText(I18nUtils.getInstance().getNames().getReferenceString("importDialog.success.text"));
            alert.showAndWait();
        });

        // A daemon thread does not keep the JVM alive if the application exits during an import.
        Thread importTaskThread = new Thread(importTask);
        importTaskThread.setDaemon(true);
        importTaskThread.start();

        // showAndWait must run on the JavaFX application thread and blocks the caller until a
        // handler closes the dialog.
        progressDialog.showAndWait();
        return success[0];
    }

}
