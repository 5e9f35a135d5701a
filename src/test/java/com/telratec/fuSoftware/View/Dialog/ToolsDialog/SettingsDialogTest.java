/*
 * Runs one scenario. First it captures the current settings, the default locale and the root log
 * level. It then changes every control of the settings dialog, saves, and compares both the
 * Preferences node of Main's package and a reopened dialog with the new values. Next it checks the
 * add and edit dialogs' defaults and the language switch through reloadRestart. The finally block
 * writes the captured values back through the Settings setters, then saves and reloads, so other
 * tests start from the same settings.
 */
package com.telratec.fuSoftware.View.Dialog.ToolsDialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telratec.fuSoftware.FxTestBase;
import com.telratec.fuSoftware.Main;
import com.telratec.fuSoftware.StandIn;
import com.telratec.fuSoftware.ModelController.BaudRate;
import com.telratec.fuSoftware.ModelController.Devices.DeviceHandler;
import com.telratec.fuSoftware.ModelController.Devices.DeviceRegister;
import com.telratec.fuSoftware.ModelController.IO.SerialPortConfig;
import com.telratec.fuSoftware.ModelController.ViewController;
import com.telratec.fuSoftware.Util.Settings;

import java.util.List;
import java.util.Locale;
import java.util.prefs.Preferences;
import java.util.stream.Collectors;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Spinner;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * File > Settings: every tab's values are saved to the Preferences and shown again; the device tab prefills the
 * add dialog, "write in RAM" the edit dialogs' save type, and the language applies on the next start.
 * The stand-in only makes ttyUSB0 a port to choose. The settings are put back afterwards.
 */
class SettingsDialogTest extends FxTestBase {
    private static StandIn standIn;

    @BeforeAll
    static void startStandIn() throws Exception {
        standIn = StandIn.start("1");
    }

    @AfterAll
    static void stopStandIn() {
        standIn.stop();
    }

    @Test
    void settingsAreSavedAndShownAgainAndUsedByTheOtherDialogs() throws Exception {
        // Every value is captured before any change, for the finally block to put back.
        Settings settings = Settings.getInstance();
        Locale locale = Locale.getDefault();
        // The root log level is kept too, because the logging checkbox is toggled below.
        Level level = Logger.getRootLogger().getLevel();
        // Chooses a language that differs from the default, so saving it can be seen: German, or
        // US English when German is already the default.
        Locale language = Locale.GERMANY.equals(locale) ? Locale.US : Locale.GERMANY;
        boolean logging = settings.isLogging();
        boolean reportError = settings.isReportComError();
        boolean minimize = settings.isMinimizeOnClose();
        boolean update = settings.isUpdateOnConnect();
        boolean ram = settings.isWriteInRAM();
        int retry = settings.getCommunicationRetry();
        List<String> information = List.of(settings.getName(), settings.getOrganization(), settings.getEmail(),
                settings.getAddress(), settings.getComPort());
        BaudRate baudRate = settings.getBaudRate();
        int address = settings.getDeviceAddress();
        try {
            Stage dialog = openSettings();
            TabPane tabs = (TabPane) dialog.getScene().lookup("#tabPane");
            // The five tabs in their order, by their localized titles.
            assertEquals(List.of(text("toolsDialog.Settings.language"), text("toolsDialog.Settings.logging"),
                    text("toolsDialog.Settings.miscellaneous"), text("toolsDialog.Settings.information"),
                    text("toolsDialog.Settings.device")),
                    fx(() -> tabs.getTabs().stream().map(tab -> tab.getText()).collect(Collectors.toList())));
            // All changes and the Save press run in one call on the JavaFX thread.
            fx(() -> {
                this.<ComboBox<Locale>>node(dialog, "languageComboBox").getSelectionModel().select(language);
                this.<CheckBox>node(dialog, "loggingCheckBox").setSelected(!logging);
                this.<ComboBox<String>>node(dialog, "writeSettingsComboBox").getSelectionModel().select(text("editDialog.ram"));
                this.<ComboBox<Integer>>node(dialog, "comRetryComboBox").getSelectionModel().select(Integer.valueOf(7));
                this.<CheckBox>node(dialog, "reportErrorCheckBox").setSelected(!reportError);
                this.<CheckBox>node(dialog, "minimizeOnCloseCheckBox").setSelected(!minimize);
                this.<TextField>node(dialog, "nameTextField").setText("Erika Muster");
                this.<TextField>node(dialog, "organizationTextField").setText("Muster GmbH");
                this.<TextField>node(dialog, "emailTextField").setText("erika@example.org");
                this.<TextField>node(dialog, "addressTextField").setText("Hauptstr. 1");
                this.<CheckBox>node(dialog, "updateDeviceConnectCheckBox").setSelected(!update);
                this.<ComboBox<String>>node(dialog, "comPortsComboBox").getSelectionModel().select("ttyUSB0");
                this.<ComboBox<BaudRate>>node(dialog, "baudRateComboBox").getSelectionModel().select(BaudRate.BAUD_RATE_38400);
                this.<Spinner<Integer>>node(dialog, "addressSpinner").getValueFactory().setValue(12);
                button(dialog, "toolsDialog.Settings.save").fire();
            });
            waitClosed(dialog);

            Preferences prefs = Preferences.userNodeForPackage(Main.class);
            // Save stores each value as a string: booleans as true or false, the language as
            // separate language and country codes, RAM as "true" and the baud rate by its enum
            // name. The "" default makes a missing key fail the comparison.
            assertEquals(List.of(language.getLanguage(), language.getCountry(), "" + !logging, "true", "7", "" + !reportError,
                    "" + !minimize, "Erika Muster", "Muster GmbH", "erika@example.org", "Hauptstr. 1", "" + !update,
                    "ttyUSB0", "BAUD_RATE_38400", "12"),
                    List.of(prefs.get("language", ""), prefs.get("country", ""), prefs.get("logging", ""),
                            prefs.get("writeSetting", ""), prefs.get("comRetry", ""), prefs.get("reportComError", ""),
                            prefs.get("minimizeOnClose", ""), prefs.get("name", ""), prefs.get("organization", ""),
                            prefs.get("email", ""), prefs.get("address", ""), prefs.get("updateOnConnect", ""),
                            prefs.get("comPort", ""), prefs.get("baudRate", ""), prefs.get("deviceAddress", "")));

            Stage again = openSettings();
            // The reopened dialog must show the saved values, not the originals.
            assertEquals(List.of(language, !logging, text("editDialog.ram"), 7, !reportError, !minimize, "Erika Muster",
                    "Muster GmbH", "erika@example.org", "Hauptstr. 1", !update, "ttyUSB0", BaudRate.BAUD_RATE_38400, 12),
                    fx(() -> List.of(this.<ComboBox<Locale>>node(again, "languageComboBox").getValue(),
                            this.<CheckBox>node(again, "loggingCheckBox").isSelected(),
                            this.<ComboBox<String>>node(again, "writeSettingsComboBox").getValue(),
                            this.<ComboBox<Integer>>node(again, "comRetryComboBox").getValue(),
                            this.<CheckBox>node(again, "reportErrorCheckBox").isSelected(),
                            this.<CheckBox>node(again, "minimizeOnCloseCheckBox").isSelected(),
                            this.<TextField>node(again, "nameTextField").getText(),
                            this.<TextField>node(again, "organizationTextField").getText(),
                            this.<TextField>node(again, "emailTextField").getText(),
                            this.<TextField>node(again, "addressTextField").getText(),
                            this.<CheckBox>node(again, "updateDeviceConnectCheckBox").isSelected(),
                            this.<ComboBox<String>>node(again, "comPortsComboBox").getValue(),
                            this.<ComboBox<BaudRate>>node(again, "baudRateComboBox").getValue(),
                            this.<Spinner<Integer>>node(again, "addressSpinner").getValue())));
            // Discard closes without saving, so the Preferences keep the saved values.
            fx(() -> button(again, "toolsDialog.Settings.discard").fire());
            waitClosed(again);

            // the device tab prefills the add dialog
            fxLater(() -> {
                ViewController.getInstance().showAddDeviceDialog();
                return null;
            });
            Stage add = waitForWindow(text("addDialog.AddDeviceDialog.title"));
            // The device tab's port and baud rate become the add dialog's preset.
            assertEquals("ttyUSB0", fx(() -> this.<ComboBox<String>>node(add, "comPort").getValue()));
            assertEquals(BaudRate.BAUD_RATE_38400, fx(() -> this.<ComboBox<BaudRate>>node(add, "baudRate").getValue()));
            fx(() -> this.<Button>node(add, "discardButton").fire());
            waitClosed(add);

            // "write in RAM" is the edit dialogs' default save type
            DeviceRegister maxFrequency = fx(() -> {
                DeviceHandler.getInstance().initializeNewDevice("settings test",
                        new SerialPortConfig(BaudRate.BAUD_RATE_19200, 1, "ttyUSB0", "ST500"), false);
                return DeviceHandler.getInstance().getSelectedDevice().getDeviceRegisterByName("F010");
            });
            fxLater(() -> {
                ViewController.getInstance().showEditRegisterDialog(maxFrequency);
                return null;
            });
            Stage edit = waitForWindow(text("editDialog.title"));
            // The RAM choice saved in the settings is the preselected save type.
            assertEquals(text("editDialog.ram"), fx(() -> this.<ComboBox<String>>node(edit, "saveType").getValue()));
            fx(() -> this.<Button>node(edit, "discard").fire());
            waitClosed(edit);

            // the language is taken on the next start (Main.start calls reloadRestart)
            Locale.setDefault(locale);
            fx(settings::reloadRestart);
            assertEquals(language, Locale.getDefault());
        } finally {
            // Reset again in case a check failed before the reset above.
            Locale.setDefault(locale);
            fx(() -> {
                settings.setLogging(logging);
                settings.setWriteInRAM(ram);
                settings.setCommunicationRetry(retry);
                settings.setReportComError(reportError);
                settings.setMinimizeOnClose(minimize);
                settings.setName(information.get(0));
                settings.setOrganization(information.get(1));
                settings.setEmail(information.get(2));
                settings.setAddress(information.get(3));
                settings.setUpdateOnConnect(update);
                settings.setComPort(information.get(4));
                settings.setBaudRate(baudRate);
                settings.setDeviceAddress(address);
                // save then reload, so the stored Preferences and the loaded settings both hold
                // the old values again.
                settings.save();
                settings.reload();
            });
            Logger.getRootLogger().setLevel(level);
        }
    }

    private static Stage openSettings() throws Exception {
        // The menu call isn't awaited; the caller closes the dialog and waits with waitClosed.
        clickMenu("rootLayout.top.File.Settings");
        return waitForWindow(text("toolsDialog.Settings.title"));
    }

    @SuppressWarnings("unchecked")
    private <T extends Node> T node(Stage stage, String id) {
        Node found = stage.getScene().lookup("#" + id);
        // Fails with the id as its message when the node is absent, rather than with a later null
        // or cast error.
        assertTrue(found != null, id);
        return (T) found;
    }
}
