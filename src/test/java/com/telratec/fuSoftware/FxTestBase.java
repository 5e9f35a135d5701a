package com.telratec.fuSoftware;

import com.telratec.fuSoftware.ModelController.BaudRate;
import com.telratec.fuSoftware.ModelController.Devices.Device;
import com.telratec.fuSoftware.ModelController.Devices.DeviceHandler;
import com.telratec.fuSoftware.ModelController.Devices.TreeView.AbstractTreeItem;
import com.telratec.fuSoftware.ModelController.IO.SerialCommunicationHandler;
import com.telratec.fuSoftware.ModelController.IO.SerialPortConfig;
import com.telratec.fuSoftware.ModelController.IO.Updater;
import com.telratec.fuSoftware.ModelController.ViewController;
import com.telratec.fuSoftware.Util.I18nUtils;
import com.telratec.fuSoftware.Util.Settings;
import com.telratec.fuSoftware.View.Dialog.AddDialog.AddDeviceDialogController;
import com.telratec.fuSoftware.View.RootLayoutController;

import java.lang.reflect.Field;
import java.util.ArrayList;

import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TreeView;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;

/**
 * Opens the main window once for all tests, behind the licence check: it does what Main.start does after
 * LicenseUtils.checkForLicense(). Helpers run code on the JavaFX thread, find the windows it opens and their
 * menu items and buttons by their names-bundle keys, and add devices on the stand-in and read it.
 */
public abstract class FxTestBase {
    private static Stage primaryStage;
    private static boolean started;

    @BeforeAll
    static void openMainWindow() throws Exception {
        if (started) {
            return;
        }
        // Set before the startup so that a failed start is not tried again by the next class.
        started = true;
        CompletableFuture<Void> started = new CompletableFuture<>();
        Platform.startup(() -> started.complete(null));
        started.get(30, TimeUnit.SECONDS);
        // Keeps the JavaFX platform alive when every window is closed between test classes.
        Platform.setImplicitExit(false);
        primaryStage = fx(() -> {
            Stage stage = new Stage();
            Settings.getInstance().setPrimaryStage(stage);
            Settings.getInstance().reloadRestart();
            // Opens the main window at 1224 by 720.
            ViewController.getInstance().init(stage, 1224, 720);
            return stage;
        });
    }

    /**
     * Leaves the main window as a fresh start has it, for the next test class: no dialogs, no devices, no refresh,
     * no connection, and no test device (AddDeviceDialogController keeps that flag for the program's lifetime).
     */
    @AfterAll
    static void closeDialogsAndRemoveDevices() throws Exception {
        fx(() -> {
            RootLayoutController root = ViewController.getInstance().getRootLayoutController();
            // Refresh is unticked and stopped before devices are removed, so it does not use the
            // link meanwhile.
            root.getConstantRefresh().setSelected(false);
            Updater.getInstance().stop();
            closeDialogs();
            root.getDeviceTreeView().getSelectionModel().clearSelection();
            root.getDeviceTreeView().getRoot().getChildren().clear();
            DeviceHandler.getInstance().getDevices().clear();
            DeviceHandler.getInstance().setSelectedDevice(null);
            SerialCommunicationHandler.getInstance().disconnect();
        });
        // A static field, changed by reflection; it does not need the JavaFX thread.
        resetTestDevice();
    }

    /** Closes every window but the main one; call it on the JavaFX thread. */
    protected static void closeDialogs() {
        // Copied first, because closing a stage removes it from the live window list being
        // iterated.
        for (Window window : new ArrayList<>(Window.getWindows())) {
            if (window != primaryStage && window instanceof Stage) {
                ((Stage) window).close();
            }
        }
    }

    /** Ends the test-device mode that the add dialog switches on when no device answers. */
    protected static void resetTestDevice() throws Exception {
        Field testDevice = AddDeviceDialogController.class.getDeclaredField("testDevice");
        testDevice.setAccessible(true);
        // Static field, hence the null target.
        testDevice.set(null, false);
    }

    protected static String text(String key) {
        return I18nUtils.getInstance().getNames().getReferenceString(key);
    }

    /** Runs the call on the JavaFX thread and waits for its result. */
    protected static <T> T fx(Callable<T> call) throws Exception {
        return fxLater(call).get(60, TimeUnit.SECONDS);
    }

    protected static void fx(Runnable run) throws Exception {
        fx(() -> {
            run.run();
            return null;
        });
    }

    /** Starts the call on the JavaFX thread without waiting, for calls that block in a modal dialog. */
    protected static <T> CompletableFuture<T> fxLater(Callable<T> call) {
        CompletableFuture<T> result = new CompletableFuture<>();
        // Catches Throwable so that a failed assertion on the JavaFX thread completes the future,
        // rather than leaving get to time out.
        Platform.runLater(() -> {
            try {
                result.complete(call.call());
            } catch (Throwable t) {
                result.completeExceptionally(t);
            }
        });
        return result;
    }

    protected static void waitUntil(BooleanSupplier condition, String what) throws InterruptedException {
        // Polls every 50 ms for at most 20 s, then fails with the name of what it waited for.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(50);
        }
    }

    /** Waits until a showing window matches and returns it. */
    private static Stage waitForStage(Predicate<Stage> match, String what) throws Exception {
        // A one-element array carries the found stage out of the lambda.
        Stage[] found = new Stage[1];
        waitUntil(() -> {
            try {
                // Only showing stages count, so a window that was closed but is still listed is
                // not returned.
                found[0] = fx(() -> Window.getWindows().stream().filter(w -> w instanceof Stage && w.isShowing())
                        .map(w -> (Stage) w).filter(match).findFirst().orElse(null));
            } catch (Exception e) {
                return false;
            }
            return found[0] != null;
        }, what);
        return found[0];
    }

    /** Waits until a window with the given title is showing and returns it. */
    protected static Stage waitForWindow(String title) throws Exception {
        return waitForStage(stage -> title.equals(stage.getTitle()), "window " + title);
    }

    /** Waits for an alert with the header text of the given key. */
    protected static Stage waitForAlert(String headerKey) throws Exception {
        String header = text(headerKey);
        // A stage may have no scene yet, and only windows holding a dialog pane can match.
        return waitForStage(stage -> stage.getScene() != null
                && stage.getScene().lookup(".dialog-pane") instanceof DialogPane pane && header.equals(pane.getHeaderText()),
                "alert " + header);
    }

    protected static void waitClosed(Stage stage) throws InterruptedException {
        waitUntil(() -> !stage.isShowing(), "closing " + stage.getTitle());
    }

    protected static DialogPane dialogPane(Stage alert) {
        return (DialogPane) alert.getScene().lookup(".dialog-pane");
    }

    /** Presses a button of an alert window. */
    protected static void press(Stage alert, ButtonType buttonType) throws Exception {
        fx(() -> ((Button) dialogPane(alert).lookupButton(buttonType)).fire());
    }

    /** Finds a node of the window by its fx:id; call it on the JavaFX thread. */
    protected static Node lookup(Stage stage, String id) {
        return stage.getScene().lookup("#" + id);
    }

    /** The button of the window with the text of the key; call it on the JavaFX thread. */
    protected static Button button(Stage stage, String key) {
        return (Button) stage.getScene().getRoot().lookupAll(".button").stream()
                .filter(node -> text(key).equals(((Button) node).getText())).findFirst().orElseThrow();
    }

    /** Fires the button of the window with the text of the key; completes when its handler returns. */
    protected static CompletableFuture<Void> click(Stage stage, String key) {
        return fxLater(() -> {
            button(stage, key).fire();
            return null;
        });
    }

    /** The main window's menu bar; call it on the JavaFX thread. */
    protected static MenuBar menuBar() {
        return (MenuBar) primaryStage.getScene().lookup(".menu-bar");
    }

    /** The main-window menu item with the text of the key; call it on the JavaFX thread. */
    protected static MenuItem menuItem(String key) {
        return menuBar().getMenus().stream().flatMap(menu -> menu.getItems().stream())
                .filter(item -> text(key).equals(item.getText())).findFirst()
                .orElseThrow(() -> new AssertionError("no menu item " + key));
    }

    /** Fires the main-window menu item with the text of the key; completes when its handler returns. */
    protected static CompletableFuture<Void> clickMenu(String key) {
        return fxLater(() -> {
            menuItem(key).fire();
            return null;
        });
    }

    protected static TreeView<AbstractTreeItem> tree() {
        return ViewController.getInstance().getRootLayoutController().getDeviceTreeView();
    }

    /** Finds a node of the right pane by its selector; call it on the JavaFX thread. */
    protected static Node node(String id) {
        return ViewController.getInstance().getRootLayoutController().getAnchorPaneRight().lookup(id);
    }

    /** Adds a device that answers (all its registers are read behind the progress dialog) and returns it. */
    protected static Device addDevice(String name, String model, int address) throws Exception {
        fx(() -> SerialCommunicationHandler.getInstance().disconnect());
        fxLater(() -> DeviceHandler.getInstance().initializeNewDevice(name,
                new SerialPortConfig(BaudRate.BAUD_RATE_19200, address, "ttyUSB0", model), true)).get(60, TimeUnit.SECONDS);
        return DeviceHandler.getInstance().getSelectedDevice();
    }

    /** The value the stand-in holds in the register, read through the program's link. */
    protected static int readStandIn(String register) throws Exception {
        // Reads one register from the device over the link, not the value held in the model.
        return fx(() -> SerialCommunicationHandler.getInstance().read(register, 1).get(0).getIntValue());
    }

    /** Ticks or unticks "constant refresh" as a click on the menu does (toggle, then its action). */
    protected static void setConstantRefresh(boolean on) throws Exception {
        fx(() -> {
            ViewController.getInstance().getRootLayoutController().getConstantRefresh().setSelected(on);
            ViewController.getInstance().getRootLayoutController().getConstantRefresh().fire();
        });
    }

    /**
     * Before a view of the device is selected (which reconnects): switches "constant refresh" off and lets a running
     * refresh end, so that it does not use the link while the view reconnects.
     */
    protected static void stopRefresh() throws Exception {
        fx(() -> {
            ViewController.getInstance().getRootLayoutController().getConstantRefresh().setSelected(false);
            Updater.getInstance().stop();
        });
        // Gives a refresh already under way time to finish its read.
        Thread.sleep(500);
    }

    /**
     * With constant refresh on, the link drops just before the drive button is pressed (its safety switch ticked):
     * the failed write is reported, and after OK the refresh runs and connects again.
     */
    protected static void failedCommandIsReportedAndRefreshResumes(String buttonId) throws Exception {
        stopRefresh(); // before the link drops: a refresh still reading would open it again
        fx(() -> {
            // Ticked without firing, so the refresh stays stopped until the failed write is
            // reported; then the link is closed.
            ViewController.getInstance().getRootLayoutController().getConstantRefresh().setSelected(true);
            SerialCommunicationHandler.getInstance().disconnect();
        });
        fxLater(() -> {
            ((Button) ViewController.getInstance().getRootLayoutController().getAnchorPaneRight().lookup(buttonId)).fire();
            return null;
        });
        press(waitForWindow(text("exceptionDialog.writeError.title")), ButtonType.OK);
        waitUntil(() -> {
            try {
                return fx(() -> Updater.getInstance().isRunning()) && SerialCommunicationHandler.getInstance().isConnected();
            } catch (Exception e) {
                return false;
            }
        }, "refresh running and connected again after " + buttonId);
    }

    /** Ends a test class on the stand-in: refresh off, link closed. */
    protected static void stopRefreshAndDisconnect() throws Exception {
        stopRefresh();
        fx(() -> SerialCommunicationHandler.getInstance().disconnect());
    }

    protected static Stage getPrimaryStage() {
        return primaryStage;
    }
}
