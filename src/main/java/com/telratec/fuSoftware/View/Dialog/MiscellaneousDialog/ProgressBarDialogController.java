package com.telratec.fuSoftware.View.Dialog.MiscellaneousDialog;

import com.telratec.fuSoftware.View.AbstractController;

import javafx.fxml.FXML;
import javafx.scene.control.ProgressBar;

/**
 * The controller class for the progress bar dialog.
 */
public class ProgressBarDialogController extends AbstractController {

    @FXML
    private ProgressBar progressBar;

    /**
     * Getter for the progress bar.
     * @return the progress bar.
     */
    public ProgressBar getProgressBar() {
        // The bar is handed out directly so callers can set or bind its progress themselves.
        return progressBar;
    }

}
