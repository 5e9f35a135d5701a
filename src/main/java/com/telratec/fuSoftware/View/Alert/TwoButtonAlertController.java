/*
 * Backs a two-button alert. Callers fill the message and both button labels through the setters
 * before the dialog is shown, and each button handler records which button was pressed and then
 * closes the stage held by AbstractController. After the dialog closes, getPressedButton returns
 * "button1" or "button2", or an empty string if neither handler ran.
 */
package com.telratec.fuSoftware.View.Alert;

import com.telratec.fuSoftware.View.AbstractController;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.text.Text;

/**
 * <h1>Two button alert controller</h1>
 * Controller of an alert dialog with two buttons.
 * The pressed button can be queried with {@link #getPressedButton()}.
 */
public class TwoButtonAlertController extends AbstractController {

    /**
     * Stays empty until a button handler runs, so an empty value means the dialog was closed some
     * other way.
     */
    private String pressedButton = "";

    //FXML Variablen
    @FXML
    private Text text;

    @FXML
    private Button button1;

    @FXML
    private Button button2;

    //Eventhandler
    @FXML
    private void handleButton1(){
        pressedButton = "button1";
        // The choice is recorded before the stage closes, so it is already set once the dialog is
        // gone.
        ownStage.close();
    }

    @FXML
    private void handleButton2(){
        pressedButton = "button2";
        ownStage.close();
    }

    public void setText(String text) {
        this.text.setText(text);
    }

    public void setButton1Text(String button1Text) {
        this.button1.setText(button1Text);
    }

    public void setButton2Text(String button2Text) {
        this.button2.setText(button2Text);
    }

    public String getText() {
        return text.getText();
    }

    public String getButton1Text() {
        return button1.getText();
    }
    public String getButton2Text() {
        return button2.getText();
    }

    public String getPressedButton() {
        return pressedButton;
    }
}
