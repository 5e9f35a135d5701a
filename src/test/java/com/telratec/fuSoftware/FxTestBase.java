package com.telratec.fuSoftware;

import com.telratec.fuSoftware.ModelController.Devices.DeviceHandler;
import com.telratec.fuSoftware.ModelController.IO.SerialCommunicationHandler;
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

import javafx.application.Platform;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;

/**
 * Opens the main window once for all tests, behind the licence check: it does what Main.start does after
 * LicenseUtils.checkForLicense(). Helpers run code on the JavaFX thread and find the windows it opens.
 */
public abstract class FxTestBase {
    private static Stage primaryStage;
    private static boolean started;

    @BeforeAll
    static void openMainWindow() throws Exception {
        if (started) {
            return;
        }
        started = true;
        CompletableFuture<Void> started = new CompletableFuture<>();
        Platform.startup(() -> started.complete(null));
        started.get(30, TimeUnit.SECONDS);
        Platform.setImplicitExit(false);
        primaryStage = fx(() -> {
            Stage stage = new Stage();
            Settings.getInstance().setPrimaryStage(stage);
            Settings.getInstance().reloadRestart();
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
            root.getConstantRefresh().setSelected(false);
            Updater.getInstance().stop();
            for (Window window : new ArrayList<>(Window.getWindows())) {
                if (window != primaryStage && window instanceof Stage) {
                    ((Stage) window).close();
                }
            }
            root.getDeviceTreeView().getSelectionModel().clearSelection();
            root.getDeviceTreeView().getRoot().getChildren().clear();
            DeviceHandler.getInstance().getDevices().clear();
            DeviceHandler.getInstance().setSelectedDevice(null);
            SerialCommunicationHandler.getInstance().disconnect();
        });
        Field testDevice = AddDeviceDialogController.class.getDeclaredField("testDevice");
        testDevice.setAccessible(true);
        testDevice.set(null, false);
    }

    protected static String text(String key) {
        return I18nUtils.getInstance().getNames().getReferenceString(key);
    }

    /** Runs the call on the JavaFX thread and waits for its result. */
    protected static <T> T fx(Callable<T> call) throws Exception {
        CompletableFuture<T> result = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                result.complete(call.call());
            } catch (Throwable t) {
                result.completeExceptionally(t);
            }
        });
        return result.get(60, TimeUnit.SECONDS);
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
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(50);
        }
    }

    /** Waits until a window with the given title is showing and returns it. */
    protected static Stage waitForWindow(String title) throws Exception {
        Stage[] found = new Stage[1];
        waitUntil(() -> {
            try {
                found[0] = fx(() -> Window.getWindows().stream()
                        .filter(w -> w instanceof Stage && w.isShowing() && title.equals(((Stage) w).getTitle()))
                        .map(w -> (Stage) w).findFirst().orElse(null));
            } catch (Exception e) {
                return false;
            }
            return found[0] != null;
        }, "window " + title);
        return found[0];
    }

    protected static DialogPane dialogPane(Stage alert) {
        return (DialogPane) alert.getScene().lookup(".dialog-pane");
    }

    /** Presses a button of an alert window. */
    protected static void press(Stage alert, ButtonType buttonType) throws Exception {
        fx(() -> ((Button) dialogPane(alert).lookupButton(buttonType)).fire());
    }

    protected static Stage getPrimaryStage() {
        return primaryStage;
    }
}
