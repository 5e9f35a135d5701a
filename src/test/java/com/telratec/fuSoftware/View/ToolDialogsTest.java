/*
 * Opens dialogs from menu items and from ViewController, and checks that each appears under its
 * title, can be closed or answered, and lets the opening call finish within ten seconds. Each
 * opening call runs as a future because a dialog blocks it until closed. The test finds the
 * window, acts on it, then waits on the future.
 */
package com.telratec.fuSoftware.View;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;

import com.telratec.fuSoftware.FxTestBase;
import com.telratec.fuSoftware.ModelController.ViewController;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.scene.control.Button;
import javafx.scene.text.Text;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

class ToolDialogsTest extends FxTestBase {

    @Test
    void runTestsOpensTheRunDialog() throws Exception {
        // Clicking runTests must close the first dialog and open a second, different window with
        // the same title.
        CompletableFuture<Void> test = clickMenu("rootLayout.top.Communication.TestConnectivity");
        Stage first = waitForWindow(text("toolsDialog.RunConnectivityTestDialog.title"));
        click(first, "toolsDialog.TestConnectivityDialog.runTests");
        waitClosed(first);

        Stage run = waitForWindow(text("toolsDialog.RunConnectivityTestDialog.title"));
        assertNotSame(first, run);
        click(run, "toolsDialog.RunConnectivityTestDialog.close");
        // Waiting on the menu future confirms the whole call returned once the run dialog closed.
        test.get(10, TimeUnit.SECONDS);
        assertFalse(fx(run::isShowing));
    }

    @Test
    void printCopySettingsAndAddSeveralOpenTheirDialogs() throws Exception {
        // Each pair is a menu key and the title key of the dialog that item opens.
        for (String[] menuAndTitle : new String[][] {
                {"rootLayout.top.File.Print", "exportDialog.printDialog.title"},
                {"rootLayout.top.File.CopySettings", "toolsDialog.copySettingsDialog.title"}}) {
            CompletableFuture<Void> menu = clickMenu(menuAndTitle[0]);
            Stage dialog = waitForWindow(text(menuAndTitle[1]));
            // Closing the stage directly ends the dialog's wait, so the menu future can finish.
            fx(dialog::close);
            menu.get(10, TimeUnit.SECONDS);
        }
        CompletableFuture<Void> several = fxLater(() -> {
            ViewController.getInstance().showAddMultipleDevices();
            return null;
        });
        fx(waitForWindow(text("addDialog.AddMultipleDevices.title"))::close);
        several.get(10, TimeUnit.SECONDS);
    }

    @Test
    void twoButtonAlertReturnsThePressedButton() throws Exception {
        // The arguments are the title, header and two button keys; the future's result names the
        // pressed button.
        CompletableFuture<String> pressed = fxLater(() -> ViewController.getInstance().showTwoButtonAlertDialog(
                "miscellaneousDialog.DeleteDialog.title", "miscellaneousDialog.DeleteDialog.header",
                "rootLayout.top.Edit.Delete", "miscellaneousDialog.AboutDialog.close"));
        Stage alert = waitForWindow(text("miscellaneousDialog.DeleteDialog.title"));
        assertEquals(text("miscellaneousDialog.DeleteDialog.header"), fx(() -> ((Text) lookup(alert, "text")).getText()));
        assertEquals(text("rootLayout.top.Edit.Delete"), fx(() -> ((Button) lookup(alert, "button1")).getText()));
        click(alert, "miscellaneousDialog.AboutDialog.close");
        // Clicking the second button's text yields "button2".
        assertEquals("button2", pressed.get(10, TimeUnit.SECONDS));
    }
}
