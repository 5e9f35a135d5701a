package com.telratec.fuSoftware.View.Dialog.MiscellaneousDialog;

import com.telratec.fuSoftware.View.AbstractController;

import javafx.fxml.FXML;

/**
 * The controller class for the dialog that shows the licences of the libraries the program ships with.
 */
public class LicensesDialogController extends AbstractController {

    /**
     * Closes the dialog.
     */
    @FXML
    private void handleClose() {
        ownStage.close();
    }
}
