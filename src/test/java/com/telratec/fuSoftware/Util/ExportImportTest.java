package com.telratec.fuSoftware.Util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telratec.fuSoftware.FxTestBase;
import com.telratec.fuSoftware.StandIn;
import com.telratec.fuSoftware.ModelController.BaudRate;
import com.telratec.fuSoftware.ModelController.Devices.Device;
import com.telratec.fuSoftware.ModelController.Devices.DeviceHandler;
import com.telratec.fuSoftware.ModelController.Devices.TreeView.AbstractTreeItem;
import com.telratec.fuSoftware.ModelController.IO.SerialCommunicationHandler;
import com.telratec.fuSoftware.ModelController.IO.SerialPortConfig;
import com.telratec.fuSoftware.Util.ExportDevice.ExportDevice;
import com.telratec.fuSoftware.Util.ExportDevice.ExportRegister;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeItem;
import javafx.stage.Stage;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * File menu: export as parameter file, import (XML and serialized files), export as PDF, with the device gone, against an ST500 on the stand-in whose registers
 * hold their factory values except F0.12 (upper limit frequency, 0xF00C: 4000 instead of 5000), and for the PDF an
 * ST600 (unit 2) whose registers hold their factory values except P05.03 (0x0503: 9 instead of 0).
 * The file choosers cannot be driven: the dialogs get their file the way they keep the last chosen one
 * (Settings), and the import is called as File > Import calls it after its chooser and confirmation.
 */
class ExportImportTest extends FxTestBase {
    private static final String[] DEVICE = {"1", "0xF00A=5000", "0xF00C=4000", "0xF100=1", "0xF101=2", "0xF102=9",
            "0xF103=12", "0xF104=13", "0xF202=2", "0xF204=1", "0xF601=31", "0xF602=3", "0xF70B=1", "0xF70C=3", "0xF900=96",
            "2", "0x0002=1", "0x0500=1", "0x0501=4", "0x0502=7", "0x0503=9", "0x0601=1", "0x0603=5", "0x1C02=1"};
    /**
     * Matches register names as they appear in PDF text: F0.12, lower-case forms such as d.041,
     * and P05.03. The \b anchors keep matches out of longer tokens, so collecting every match
     * shows exactly which registers a document lists.
     */
    private static final Pattern REGISTER_NAME = Pattern.compile("\\b(F[0-9A-C]\\.\\d\\d|[bdey]\\.\\d{3}|P\\d\\d\\.\\d\\d)\\b");

    /**
     * Static, so every test writes into the same temporary directory, which is why each test uses
     * its own file names.
     */
    @TempDir
    static Path dir;
    private static StandIn standIn;
    private static Device device;

    @BeforeAll
    static void addDevice() throws Exception {
        standIn = StandIn.start(DEVICE);
        SerialPortConfig config = new SerialPortConfig(BaudRate.BAUD_RATE_19200, 1, "ttyUSB0", "ST500");
        // The port must first answer a device check within 60 seconds. Then the device is created
        // with the flag true (unlike the offline tests), which is given up to 120 seconds.
        assertTrue(fxLater(() -> SerialIOUtils.getInstance().checkForDeviceTask(config)).get(60, TimeUnit.SECONDS));
        fxLater(() -> DeviceHandler.getInstance().initializeNewDevice("export test", config, true)).get(120, TimeUnit.SECONDS);
        device = fx(() -> DeviceHandler.getInstance().getSelectedDevice());
        // The first test may start with this device selected; tests that import a device select
        // this one again afterwards.
        select(device);
    }

    @AfterAll
    static void stopStandIn() {
        SerialCommunicationHandler.getInstance().disconnect();
        standIn.stop();
    }

    @Test
    void exportDialogRefusesMissingFileOrDeviceAndKeepsAnExistingFile() throws Exception {
        // An empty remembered file leaves the file field empty, so OK must give the no-file alert.
        fx(() -> Settings.getInstance().setLastExportedOwnFile(""));
        Stage dialog = openFromFileMenu("rootLayout.top.File.ExportOwn", "exportDialog.ExportAsOwnDialog.title");
        click(dialog, "exportDialog.ok");
        press(waitForAlert("exportDialog.ExportAsPDFDialog.noFileSelected.header"), ButtonType.OK);
        close(dialog);

        File file = dir.resolve("kept.stexp").toFile();
        fx(() -> Settings.getInstance().setLastExportedOwnFile(file.getAbsolutePath()));
        Stage second = openFromFileMenu("rootLayout.top.File.ExportOwn", "exportDialog.ExportAsOwnDialog.title");
        // The dialog fills its file field from the remembered path.
        assertEquals(file.getAbsolutePath(), fx(() -> ((TextField) second.getScene().lookup("#fileLocation")).getText()));
        click(second, "exportDialog.ok");
        // The file is named but no device is chosen, and the file does not exist yet, so the only
        // complaint is the missing device.
        press(waitForAlert("exportDialog.ExportAsPDFDialog.noDeviceSelected.header"), ButtonType.OK);

        Files.writeString(file.toPath(), "keep");
        chooseDevice(second, device);
        click(second, "exportDialog.ok");
        // Once the file exists, CANCEL on the overwrite prompt must leave its contents alone and
        // keep the dialog open.
        press(waitForAlert("exportDialog.ExportAsPDFDialog.fileExists.header"), ButtonType.CANCEL);
        assertEquals("keep", Files.readString(file.toPath()));
        assertTrue(fx(second::isShowing));
        close(second);
    }

    @Test
    void exportThenImportRestoresTheChangedValue() throws Exception {
        File file = dir.resolve("export test.stexp").toFile();
        // The earlier contents force the overwrite prompt; OK there leads to the success alert.
        Files.writeString(file.toPath(), "older export");
        fx(() -> Settings.getInstance().setLastExportedOwnFile(file.getAbsolutePath()));
        Stage dialog = openFromFileMenu("rootLayout.top.File.ExportOwn", "exportDialog.ExportAsOwnDialog.title");
        chooseDevice(dialog, device);
        click(dialog, "exportDialog.ok");
        press(waitForAlert("exportDialog.ExportAsPDFDialog.fileExists.header"), ButtonType.OK);
        press(waitForAlert("exportDialog.ExportAsPDFDialog.exportSuccess.header"), ButtonType.OK);
        waitClosed(dialog);
        // The exported XML is read back directly. There the F0.12 register is keyed by its raw
        // address 0xF00C and must hold 4000.
        ExportDevice exported = ExportOwnUtils.importFromXML(file);
        assertEquals("export test", exported.getName());
        assertEquals(4000, exported.getParameterGroups().stream().flatMap(group -> group.getRegisters().stream())
                .filter(register -> register.getName() == 0xF00C).mapToInt(ExportRegister::getValue).findFirst().orElseThrow());

        // the value is changed on the device (as an edit dialog writes it), then the file is imported into it
        changeUpperLimitFrequency(device, 3000);
        importInto(device, file);
        assertEquals(4000, fx(() -> device.getDeviceRegisterByName("F012").getIntValue()));
        assertEquals(4000, readStandIn("f00c"));

        // with no device selected, File > Import makes a new device from the file
        changeUpperLimitFrequency(device, 3000);
        Device newDevice = importAsNewDevice(file);
        assertEquals("export test", newDevice.getName());
        assertEquals(4000, fx(() -> newDevice.getDeviceRegisterByName("F012").getIntValue()));
        assertEquals(4000, readStandIn("f00c"));
        // The import selected the new device, so the shared one is selected again.
        select(device);
    }

    @Test
    void serializedParameterFilesOfBothFormatsImportToo() throws Exception {
        changeUpperLimitFrequency(device, 4000);
        File serialized = dir.resolve("serialized.stexp").toFile();
        // Both files hold 4000: one from export2Path and one from a plain Java-serialized
        // ExportDevice.
        ExportOwnUtils.getInstance().export2Path(device, serialized);
        File older = dir.resolve("older format.stexp").toFile();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(older))) {
            out.writeObject(new ExportDevice(device));
        }

        changeUpperLimitFrequency(device, 3000);
        importInto(device, serialized);
        assertEquals(4000, readStandIn("f00c"));

        // with no device selected, File > Import makes a new ST500 from the older format
        changeUpperLimitFrequency(device, 3000);
        Device newDevice = importAsNewDevice(older);
        // The model of the new device comes from the older-format file.
        assertEquals("ST500", newDevice.getConfig().getDevice());
        assertEquals(4000, fx(() -> newDevice.getDeviceRegisterByName("F012").getIntValue()));
        select(device);
    }

    @Test
    void withTheDeviceGoneImportAndPdfExportDoNotReportSuccess() throws Exception {
        select(device);
        changeUpperLimitFrequency(device, 4000);
        File file = dir.resolve("unanswered.stexp").toFile();
        ExportOwnUtils.getInstance().exportAsXML(device, file);
        changeUpperLimitFrequency(device, 3000);
        standIn.stop();
        try {
            CompletableFuture<Boolean> imported = fxLater(() -> ExportOwnUtils.getInstance().importAndOverwriteDeviceTask(device, file));
            press(waitForAlert("importDialog.error.header"), ButtonType.OK); // F0.12 could not be written
            assertFalse(imported.get(30, TimeUnit.SECONDS));

            File pdf = dir.resolve("unanswered.pdf").toFile();
            fx(() -> Settings.getInstance().setLastExportedPDFFile(pdf.getAbsolutePath()));
            Stage dialog = openFromFileMenu("rootLayout.top.File.ExportPDF", "exportDialog.ExportAsPDFDialog.title");
            chooseDevice(dialog, device);
            // The click returns a future; once it completes, no PDF may exist and the dialog must
            // still be open.
            click(dialog, "exportDialog.ok").get(60, TimeUnit.SECONDS); // the registers could not be read first
            assertFalse(pdf.exists());
            assertTrue(fx(dialog::isShowing));
            close(dialog);
        } finally {
            // Restarting with DEVICE brings back the preset registers, and the reconnect lets the
            // later tests use the port again.
            standIn = StandIn.start(DEVICE);
            fx(() -> {
                SerialCommunicationHandler.getInstance().disconnect();
                SerialCommunicationHandler.getInstance().connect(device.getConfig());
                return null;
            });
        }
    }

    @Test
    void pdfExportListsTheChangedRegisterAndWithOnlyDifferencesOnlyIt() throws Exception {
        select(device);
        // The same device is exported twice: once with all registers and once with only the
        // registers that differ from their defaults.
        File all = exportPdf("all.pdf", false, device);
        File diff = exportPdf("diff.pdf", true, device);

        String allText = pdfText(all);
        assertTrue(allText.contains("export test") && allText.contains("1 / "), allText);
        assertTrue(allText.contains(text("exportDialog.ExportAsPDFDialog.creationDate") + ": "), allText);
        assertTrue(allText.contains(text("rightPanel.parameterGroup.table.defaultValue")), allText);
        assertTrue(allText.contains("Maximum frequency") && allText.contains("F1.00"), allText);
        // The F0.12 row shows the raw 4000 as 40, the range 0 - 50 and the unit Hz, then the
        // default 5000 as 50.
        assertTrue(Pattern.compile("F0\\.12\\s+Upper limit frequency\\s+40\\s+0 - 50\\s+Hz\\s+50").matcher(allText).find(), allText);

        String diffText = pdfText(diff);
        assertTrue(diffText.contains(text("exportDialog.ExportAsPDFDialog.onlyDiffInDoc")), diffText);
        assertTrue(Pattern.compile("F0\\.12\\s+Upper limit frequency\\s+40\\s").matcher(diffText).find(), diffText);
        Matcher names = REGISTER_NAME.matcher(diffText);
        // Every register name found in the differences-only text must be F0.12, the only register
        // that differs from its default.
        assertEquals(Set.of("F0.12"), names.results().map(MatchResult::group).collect(Collectors.toSet()), diffText);

        Device st600 = addDevice("export test ST600", "ST600", 2); // no register F0.25, whose description the export reads
        String st600Diff = pdfText(exportPdf("diff600.pdf", true, st600));
        assertTrue(st600Diff.contains("DI4 terminal function"), st600Diff);
        // On the ST600 the only name found must be P05.03, whose value is preset away from its
        // default.
        assertEquals(Set.of("P05.03"), REGISTER_NAME.matcher(st600Diff).results().map(MatchResult::group).collect(Collectors.toSet()), st600Diff);
        select(device);
    }

    /**
     * Remembers the PDF path so the dialog fills it in, chooses the device, sets the onlyDiff box,
     * confirms, and then checks that the file was written.
     */
    private static File exportPdf(String name, boolean onlyDiff, Device target) throws Exception {
        File file = dir.resolve(name).toFile();
        fx(() -> Settings.getInstance().setLastExportedPDFFile(file.getAbsolutePath()));
        Stage dialog = openFromFileMenu("rootLayout.top.File.ExportPDF", "exportDialog.ExportAsPDFDialog.title");
        chooseDevice(dialog, target);
        fx(() -> ((CheckBox) dialog.getScene().lookup("#onlyDiff")).setSelected(onlyDiff));
        click(dialog, "exportDialog.ok");
        press(waitForAlert("exportDialog.ExportAsPDFDialog.exportSuccess.header"), ButtonType.CANCEL); // CANCEL: do not open it
        waitClosed(dialog);
        assertTrue(file.isFile(), file + " written");
        return file;
    }

    private static String pdfText(File file) throws Exception {
        // try-with-resources closes the loaded document once its text has been extracted.
        try (PDDocument document = PDDocument.load(file)) {
            return new PDFTextStripper().getText(document);
        }
    }

    /** File > Import with the device selected, after its chooser and confirmation: the file is written into it. */
    private static void importInto(Device target, File file) throws Exception {
        // The success alert is answered before the result is awaited. A failed import, whose alert
        // has a different header, times out in waitForAlert.
        CompletableFuture<Boolean> imported = fxLater(() -> ExportOwnUtils.getInstance().importAndOverwriteDeviceTask(target, file));
        press(waitForAlert("importDialog.success.header"), ButtonType.OK);
        assertTrue(imported.get(30, TimeUnit.SECONDS));
    }

    /** File > Import with no device selected: a new device is made from the file. */
    private static Device importAsNewDevice(File file) throws Exception {
        CompletableFuture<Boolean> made = fxLater(() -> ExportOwnUtils.getInstance().initializeNewDeviceFromFile(file));
        press(waitForAlert("importDialog.success.header"), ButtonType.OK);
        assertTrue(made.get(30, TimeUnit.SECONDS));
        Device newDevice = fx(() -> DeviceHandler.getInstance().getSelectedDevice());
        // The newly selected device must be a different object from the shared device.
        assertNotSame(device, newDevice);
        return newDevice;
    }

    private static void changeUpperLimitFrequency(Device target, int value) throws Exception {
        SerialCommunicationHandler.getInstance().write("f00c", value, true);
        fx(() -> target.getDeviceRegisterByName("F012").setValue(value));
        assertEquals(value, readStandIn("f00c"));
    }

    private static void select(Device target) throws Exception {
        fx(() -> {
            // orElseThrow fails the test if the device is no longer in the tree.
            TreeItem<AbstractTreeItem> item = tree().getRoot().getChildren().stream()
                    .filter(child -> child.getValue() == target).findFirst().orElseThrow();
            tree().getSelectionModel().select(item);
        });
    }

    private static Stage openFromFileMenu(String itemKey, String titleKey) throws Exception {
        clickMenu(itemKey);
        // The window is found by the text of its title key, after the menu item is clicked by its
        // text key.
        return waitForWindow(text(titleKey));
    }

    @SuppressWarnings("unchecked")
    private static void chooseDevice(Stage dialog, Device target) throws Exception {
        // The lookup result is cast to a ListView of devices without a check, hence the suppressed
        // warning.
        fx(() -> ((ListView<Device>) dialog.getScene().lookup("#deviceListView")).getSelectionModel().select(target));
    }

    private static void close(Stage dialog) throws Exception {
        // Cancelling through the dialog's own button, then waiting, ensures the next test does not
        // find a stale dialog window.
        fx(() -> button(dialog, "exportDialog.cancel").fire());
        waitClosed(dialog);
    }
}
