/*
 * Checks the started main window: its stage title and visibility, a device tree whose root exists
 * but is hidden, a floating node list, the top menus in order, and visible port status and baud
 * rate nodes. Each value is read inside fx(...) and compared with what text(...) returns for the
 * named keys.
 */
package com.telratec.fuSoftware;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jfoenix.controls.JFXNodesList;
import com.telratec.fuSoftware.ModelController.ViewController;
import com.telratec.fuSoftware.View.RootLayoutController;

import java.util.List;
import java.util.stream.Collectors;

import javafx.scene.control.Label;
import javafx.scene.control.MenuBar;
import javafx.scene.layout.GridPane;

import org.junit.jupiter.api.Test;

class MainWindowTest extends FxTestBase {

    @Test
    void mainWindowShowsTreeFloatingButtonsAndMenus() throws Exception {
        RootLayoutController root = ViewController.getInstance().getRootLayoutController();
        assertEquals("Telratec ST\u00aeDrive", fx(() -> getPrimaryStage().getTitle()));
        assertTrue(fx(() -> getPrimaryStage().isShowing()));
        assertFalse(fx(() -> root.getDeviceTreeView().isShowRoot()));
        assertNotNull(fx(() -> root.getDeviceTreeView().getRoot()));

        JFXNodesList fab = (JFXNodesList) fx(() -> getPrimaryStage().getScene().lookup(".jfx-nodes-list"));
        // Every child of the node list is cast to GridPane, so a child of any other type fails the
        // test with a ClassCastException; from each grid only the Label texts are kept, and
        // Buttons are skipped.
        List<String> fabLabels = fx(() -> fab.getChildren().stream()
                .flatMap(node -> ((GridPane) node).getChildren().stream())
                .filter(node -> node instanceof Label && !(node instanceof javafx.scene.control.Button))
                .map(node -> ((Label) node).getText()).collect(Collectors.toList()));
        assertEquals(2, fx(() -> fab.getChildren().size()));
        // Two children but a single label: only one of the grids holds a plain Label, the
        // add-one-device text.
        assertEquals(List.of(text("rootLayout.floatingButton.addOneDevButton")), fabLabels);

        MenuBar menuBar = fx(FxTestBase::menuBar);
        assertEquals(List.of(text("rootLayout.top.File"), text("rootLayout.top.Edit"), text("rootLayout.top.Communication"),
                text("rootLayout.top.Help")), fx(() -> menuBar.getMenus().stream().map(m -> m.getText()).collect(Collectors.toList())));
        // lookup returns null when no node has the id currentBaudRate, so a missing node fails
        // with an exception rather than a false assertion.
        assertTrue(fx(() -> root.getPortStatus().isVisible() && getPrimaryStage().getScene().lookup("#currentBaudRate").isVisible()));
    }
}
