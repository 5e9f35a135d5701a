package com.telratec.fuSoftware.View.Dialog.ToolsDialog;

import com.telratec.fuSoftware.View.AbstractController;

import javafx.fxml.FXML;

/**
 * The controller class for the connectivity test dialog.
 */
public class RunConnectivityTestDialogController extends AbstractController {

    /**
     * Called when the user clicks ok. Closes the dialog.
     */
    @FXML
    private void handleClose() {
        // Closing is the only action. This dialog keeps no result for its caller.
        ownStage.close();
    }

}
