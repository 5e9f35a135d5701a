/*
 * Holds the injected text node and button of a one-button alert, with no handlers or accessors.
 */
package com.telratec.fuSoftware.View.Alert;

import com.telratec.fuSoftware.View.AbstractController;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.text.Text;

public class OneButtonAlertController extends AbstractController {


    //FXML Variablen
    @FXML
    private Text text;

    @FXML
    private Button button;

}
