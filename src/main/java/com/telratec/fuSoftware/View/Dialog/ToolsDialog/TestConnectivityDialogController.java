package com.telratec.fuSoftware.View.Dialog.ToolsDialog;

import com.telratec.fuSoftware.View.AbstractController;

import javafx.fxml.FXML;

/**
 * The controller class for the test connectivity dialog.
 */
public class TestConnectivityDialogController extends AbstractController {

    /**
     * This stays false unless the run-tests button closed the dialog. Closing the window any other
     * way leaves it false.
     */
    private Boolean wasClicked = false;

    /**
     * Called when the user clicks run tests button. closes the dialogs.
     */
    @FXML
    private void handleRunTestsButton() {
        wasClicked = true;
        ownStage.close();
    }

    /**
     * Getter for the was clicked variable.
     * @return true, if the user clicked run connectivity tests button.
     */
    public Boolean getWasClicked() {
        // Meant to be read by the caller once the dialog has closed.
        return wasClicked;
    }
}
