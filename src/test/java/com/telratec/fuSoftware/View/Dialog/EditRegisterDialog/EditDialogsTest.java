/*
 * Exercises the register edit dialogs against a StandIn preset with register values, using one
 * ST500 and one ST600 device at address 1. Each test selects the register's parameter group and
 * opens the dialog with open. open starts showEditRegisterDialog on the JavaFX thread and keeps
 * its future in the static dialog field. The test then sets the controls, confirms with ok and
 * reads the written value back from the StandIn. Setup turns off RAM writes and constant refresh
 * and turns on update on connect. Dialogs left open are closed after each test.
 */
package com.telratec.fuSoftware.View.Dialog.EditRegisterDialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telratec.fuSoftware.FxTestBase;
import com.telratec.fuSoftware.ModelController.Devices.Device;
import com.telratec.fuSoftware.ModelController.Devices.DeviceHandler;
import com.telratec.fuSoftware.ModelController.Devices.DeviceRegister;
import com.telratec.fuSoftware.ModelController.ViewController;
import com.telratec.fuSoftware.StandIn;
import com.telratec.fuSoftware.Util.I18nUtils;
import com.telratec.fuSoftware.Util.Settings;
import com.telratec.fuSoftware.View.Dialog.AddDialog.AddDeviceDialogController;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.event.Event;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ListView;
import javafx.scene.control.Spinner;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The register edit dialogs, opened as a double-click in a parameter group does, against the stand-in. */
class EditDialogsTest extends FxTestBase {
    private static StandIn standIn;
    private static Device st500;
    private static Device st600;
    /**
     * Future of the edit dialog opened last by open; ok and the discard checks join it to know the
     * dialog's call has returned.
     */
    private static CompletableFuture<Object> dialog;

    @BeforeAll
    static void devices() throws Exception {
        // Writes go to the non-RAM register unless a test turns RAM on, and the RAM test turns it
        // off again in its finally block.
        Settings.getInstance().setWriteInRAM(false);
        Settings.getInstance().setUpdateOnConnect(true);
        fx(() -> ViewController.getInstance().getRootLayoutController().getConstantRefresh().setSelected(false));
        // Each argument after the address presets a register as address=value, and the tests rely
        // on these values. For example, 0xF00B=2 preselects list entry 2, and 0xF601=26 is shown
        // as 0x1a.
        standIn = StandIn.start("1", "0xF00A=40000", "0xF00B=2", "0xF900=192", "0xF601=26", "0xF602=5",
                "0xF70A=21012", "0xF70B=4129", "0xF70C=6", "0x1C02=257");
        st500 = addDevice("EditDialogs ST500", "ST500", 1);
        st600 = addDevice("EditDialogs ST600", "ST600", 1);
    }

    @AfterEach
    void closeLeftDialogs() throws Exception {
        // Runs after every test, so a dialog a failed test left open doesn't block the next one.
        fx(FxTestBase::closeDialogs);
    }

    @AfterAll
    static void stopStandIn() {
        // Null when setup failed before the StandIn started.
        if (standIn != null) {
            standIn.stop();
        }
    }

    @Test
    void listEditorsWriteIndexPlusMinimumAndTheEntrysOwnValue() throws Exception {
        select(st500, "F0");
        Stage list = open(st500.getDeviceRegisterByName("F011"));
        // Register F011 is stored at F00B (11 = 0xB), preset to 2, so entry index 2 is selected
        // and its description is shown.
        assertEquals(2, fx(() -> listView(list, "#listView").getSelectionModel().getSelectedIndex()));
        assertEquals(I18nUtils.getInstance().getLangRegisterInfo500().getReferenceString("f011.listEdit.description.2"),
                fx(() -> ((TextArea) list.getScene().lookup("#textArea")).getText()));
        fx(() -> listView(list, "#listView").getSelectionModel().select(4));
        ok(list);
        // Here the written value equals the chosen index, so entry 4 writes 4.
        assertEquals(4, readStandIn("F00B"));

        select(st500, "F9");
        Stage custom = open(st500.getDeviceRegisterByName("F900"));
        assertEquals(4, fx(() -> listView(custom, "#listView").getSelectionModel().getSelectedIndex())); // 192
        fx(() -> listView(custom, "#listView").getSelectionModel().select(3)); // 9600 bit/s
        ok(custom);
        // Entry 3 writes its own value 96 rather than its index, just as the preset 192 selected
        // entry 4.
        assertEquals(96, readStandIn("F900"));
    }

    @Test
    void spinnersWriteTheScaledValueWithinTheRangeAndTheHexValue() throws Exception {
        select(st500, "F0");
        DeviceRegister maxFrequency = st500.getDeviceRegisterByName("F010");
        Stage spinner = open(maxFrequency);
        // F010 is stored at F00A as 40000 in hundredths and shown as 400.0.
        assertEquals(400.0, fx(() -> spinner(spinner).getValue()));
        type(spinner, "64.1"); // 64.1 * 100 = 6409.999... in binary: rounded, not cut
        ok(spinner);
        assertEquals(6410, readStandIn("F00A"));
        Stage tooHigh = open(maxFrequency);
        type(tooHigh, "700"); // above 600.00 Hz
        ok(tooHigh);
        // 700 lies above the range, so it is clamped to 600.00 and written as 60000.
        assertEquals(60000, readStandIn("F00A"));

        select(st500, "F6");
        Stage hex = open(st500.getDeviceRegisterByName("F601"));
        // The preset 26 is shown in hex; the typed 0x2b is parsed and written as 43.
        assertEquals("0x1a", fx(() -> spinner(hex).getEditor().getText()));
        type(hex, "0x2b");
        ok(hex);
        assertEquals(0x2b, readStandIn("F601"));
    }

    @Test
    void bitMaskWritesTheSumOfTheChosenBits() throws Exception {
        select(st500, "F6");
        Stage bits = open(st500.getDeviceRegisterByName("F602"));
        // The preset 5 = 1 + 4 selects bits 0 and 2; each selected index i adds 2^i, so indices 1
        // and 7 give 2 + 128.
        assertEquals(List.of(0, 2), fx(() -> List.copyOf(listView(bits, "#listView").getSelectionModel().getSelectedIndices())));
        fx(() -> {
            listView(bits, "#listView").getSelectionModel().clearSelection();
            listView(bits, "#listView").getSelectionModel().selectIndices(1, 7);
        });
        ok(bits);
        assertEquals(2 + 128, readStandIn("F602"));
    }

    @Test
    void multiPartEditorsWriteDecimalHexByteAndSt600DigitWeights() throws Exception {
        select(st500, "F7");
        Stage decimal = open(st500.getDeviceRegisterByName("F710")); // 21012
        // The preset 21012 splits into decimal digits from the unit up, 2,1,0,1,2; setting unit 1
        // and tens 2 gives 21021.
        assertEquals(List.of(2, 1, 0, 1, 2), digits(decimal, "unit", "tens", "hundreds", "thousands", "tenThousands"));
        choose(decimal, "#unitDigit", 1);
        choose(decimal, "#tensDigit", 2);
        ok(decimal);
        assertEquals(21021, readStandIn("F70A"));

        Stage hex = open(st500.getDeviceRegisterByName("F711")); // 0x1021
        // 0x1021 splits into hex digits 1,2,0,1 from the lowest; setting the third digit to 2
        // gives 0x1221.
        assertEquals(List.of(1, 2, 0, 1), digits(hex, "unit", "tens", "hundreds", "thousands"));
        choose(hex, "#hundredsDigit", 2);
        ok(hex);
        assertEquals(0x1221, readStandIn("F70B"));

        Stage bytes = open(st500.getDeviceRegisterByName("F712")); // bits 1 and 2
        // The preset 6 sets bits 1 and 2, with one list per bit; adding bits 0 and 3 gives 15.
        assertEquals(List.of(0, 1, 1, 0), digits(bytes, "unit", "tens", "hundreds", "thousands"));
        choose(bytes, "#unitDigit", 1);
        choose(bytes, "#thousandsDigit", 1);
        ok(bytes);
        assertEquals(1 + 2 + 4 + 8, readStandIn("F70C"));

        select(st600, "P28");
        Stage st600Digits = open(st600.getDeviceRegisterByName("1c02")); // 0x101
        // 0x101 is shown by hex weight as 1,0,1; setting the middle digit to 1 writes 0x111.
        assertEquals(List.of(1, 0, 1), digits(st600Digits, "unit", "tens", "hundreds"));
        choose(st600Digits, "#tensDigit", 1);
        ok(st600Digits);
        assertEquals(0x111, readStandIn("1C02"));
    }

    @Test
    void ramSettingMakesRamTheDefaultAndRamWritesTheVolatileRegister() throws Exception {
        select(st500, "F0");
        // Read first so the test can choose an entry that differs from it, which makes a wrong
        // write visible.
        int eeprom = readStandIn("F00B");
        Settings.getInstance().setWriteInRAM(true);
        try {
            Stage ram = open(st500.getDeviceRegisterByName("F011"));
            assertEquals(text("editDialog.ram"), fx(() -> ((ComboBox<?>) ram.getScene().lookup("#saveType")).getValue()));
            fx(() -> listView(ram, "#listView").getSelectionModel().select(eeprom == 1 ? 3 : 1));
            ok(ram);
            assertEquals(eeprom == 1 ? 3 : 1, readStandIn("000B")); // F0.11 -> 0x000B
            // The non-RAM register keeps its earlier value.
            assertEquals(eeprom, readStandIn("F00B"));
        } finally {
            // Reset even when an assertion fails, so other tests don't write to RAM.
            Settings.getInstance().setWriteInRAM(false);
        }
    }

    @Test
    void discardAndEscapeWriteNothingAndNonEditableOpensNothing() throws Exception {
        select(st500, "F0");
        DeviceRegister channel = st500.getDeviceRegisterByName("F011");
        // Each case below selects an entry other than the stored one, so any write would change
        // F00B.
        int before = readStandIn("F00B");
        Stage discarded = open(channel);
        fx(() -> listView(discarded, "#listView").getSelectionModel().select(before == 0 ? 1 : 0));
        fx(() -> ((Button) discarded.getScene().lookup("#discard")).fire());
        // Discard closes the dialog and the call returns without writing.
        dialog.get(20, TimeUnit.SECONDS);
        Stage escaped = open(channel);
        fx(() -> {
            ListView<?> list = listView(escaped, "#listView");
            list.getSelectionModel().select(before == 0 ? 1 : 0);
            // Escape pressed inside the list must close the dialog as well.
            Event.fireEvent(list, new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.ESCAPE, false, false, false, false));
        });
        dialog.get(20, TimeUnit.SECONDS);
        // Neither discard nor Escape changed F00B.
        assertEquals(before, readStandIn("F00B"));

        DeviceRegister outputFrequency = st500.getDeviceRegisterByName("7000");
        // Register 7000 can't be edited, so the call returns without showing an edit dialog, as
        // the window scan confirms.
        fxLater(() -> {
            ViewController.getInstance().showEditRegisterDialog(outputFrequency);
            return null;
        }).get(20, TimeUnit.SECONDS);
        assertFalse(fx(() -> Window.getWindows().stream()
                .anyMatch(w -> w instanceof Stage && text("editDialog.title").equals(((Stage) w).getTitle()))));
    }

    @Test
    void failingWriteShowsTheWriteErrorDialog() throws Exception {
        select(st500, "F0");
        int before = readStandIn("F00B");
        // Disconnecting first makes the write fail.
        fx(() -> menuItem("rootLayout.top.Communication.Disconnect").fire());
        Stage edit = open(st500.getDeviceRegisterByName("F011"));
        fx(() -> listView(edit, "#listView").getSelectionModel().select(before == 3 ? 1 : 3));
        // Not awaited, because the write error dialog holds the OK handler until that dialog is
        // answered.
        fxLater(() -> {
            ((Button) edit.getScene().lookup("#ok")).fire();
            return null;
        });
        press(waitForWindow(text("exceptionDialog.writeError.title")), ButtonType.OK);
        dialog.get(20, TimeUnit.SECONDS);
        select(st500, "F0"); // connects again
        // The failed write left F00B untouched.
        assertEquals(before, readStandIn("F00B"));
    }

    @Test
    void testDeviceKeepsTheValueLocally() throws Exception {
        try {
            // Not awaited, because the no-device alert holds the add call.
            fxLater(() -> {
                ViewController.getInstance().showAddDeviceDialog();
                return null;
            });
            Stage add = waitForWindow(text("addDialog.AddDeviceDialog.title"));
            fx(() -> {
                ((ComboBox<String>) add.getScene().lookup("#devicePicker")).setValue("ST500");
                ((ComboBox<String>) add.getScene().lookup("#comPort")).setValue("ttyUSB0");
                ((Spinner<Integer>) add.getScene().lookup("#deviceAddress")).getValueFactory().setValue(9); // no answer
                ((TextField) add.getScene().lookup("#displayedAs")).setText("EditDialogs test device");
            });
            fxLater(() -> {
                ((Button) add.getScene().lookup("#addButton")).fire();
                return null;
            });
            press(waitForWindow(text("alert.noDeviceFound.title")), ButtonType.OK);
            waitClosed(add);
            // With no reply at address 9, the device is kept as a test device, selected and named
            // as entered.
            assertTrue(AddDeviceDialogController.getTestDevice());
            Device testDevice = DeviceHandler.getInstance().getSelectedDevice();
            assertEquals("EditDialogs test device", testDevice.getName());
            select(st500, "F0"); // connects to the stand-in again, to read it
            int onStandIn = readStandIn("F00B");

            DeviceRegister channel = testDevice.getDeviceRegisterByName("F011");
            Stage edit = open(channel);
            fx(() -> listView(edit, "#listView").getSelectionModel().select(onStandIn == 3 ? 1 : 3));
            ok(edit);
            // The test device keeps the edit in its register object only, while the StandIn's F00B
            // keeps its value.
            assertEquals(onStandIn == 3 ? 1 : 3, channel.getIntValue());
            assertEquals(onStandIn, readStandIn("F00B"));
        } finally {
            resetTestDevice(); // the other tests of the class write to the stand-in
        }
    }

    /** Selects a parameter group of the device in the tree, as the user does before editing its registers. */
    private static void select(Device device, String group) throws Exception {
        // Groups are matched by the simple class name of the map key, such as F0 or P28; a name
        // with no match selects nothing and raises no error.
        fx(() -> device.getParameterGroupTreeItemMap().entrySet().stream()
                .filter(e -> e.getKey().getClass().getSimpleName().equals(group))
                .findFirst().ifPresent(e -> ViewController.getInstance().setSelectedView(e.getValue())));
    }

    private static Stage open(DeviceRegister register) throws Exception {
        // Started without waiting, because the dialog's call blocks while the dialog is open; the
        // future is stored for ok or the caller to join.
        dialog = fxLater(() -> {
            ViewController.getInstance().showEditRegisterDialog(register);
            return null;
        });
        return waitForWindow(text("editDialog.title"));
    }

    /**
     * Fires OK and waits up to 20 seconds for the dialog's call to return, so any StandIn read
     * that follows sees the result.
     */
    private static void ok(Stage edit) throws Exception {
        fx(() -> ((Button) edit.getScene().lookup("#ok")).fire());
        dialog.get(20, TimeUnit.SECONDS);
    }

    private static ListView<?> listView(Stage stage, String id) {
        return (ListView<?>) stage.getScene().lookup(id);
    }

    @SuppressWarnings("unchecked")
    private static Spinner<Object> spinner(Stage stage) {
        return (Spinner<Object>) stage.getScene().lookup("#spinner");
    }

    /** Types the text into the spinner's field and commits it, as Enter does. */
    private static void type(Stage stage, String text) throws Exception {
        fx(() -> {
            spinner(stage).getEditor().setText(text);
            // Spinner.commitValue parses the editor text into the value, just as Enter does.
            spinner(stage).commitValue();
        });
    }

    private static void choose(Stage stage, String id, int index) throws Exception {
        fx(() -> listView(stage, id).getSelectionModel().select(index));
    }

    /**
     * Reads the selected index of each #<name>Digit list in the order given; the tests pass them
     * lowest place first.
     */
    private static List<Integer> digits(Stage stage, String... names) throws Exception {
        return fx(() -> Arrays.stream(names)
                .map(n -> listView(stage, "#" + n + "Digit").getSelectionModel().getSelectedIndex()).toList());
    }
}
