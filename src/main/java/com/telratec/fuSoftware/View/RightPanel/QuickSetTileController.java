/*
 * Controller holding only a title label injected by the FXML loader; everything else comes from
 * AbstractController.
 */
package com.telratec.fuSoftware.View.RightPanel;

import com.telratec.fuSoftware.View.AbstractController;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

public class QuickSetTileController extends AbstractController {


    @FXML
    private Label title;
}
