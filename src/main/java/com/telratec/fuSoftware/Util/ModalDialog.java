/*
 * Both references sit in final fields that only the constructor sets, and the getters return them
 * as they are, with no null check on either.
 */
package com.telratec.fuSoftware.Util;

import com.telratec.fuSoftware.View.AbstractController;

import javafx.stage.Stage;

/**
 * A dialog's stage together with the controller of its view.
 */
public class ModalDialog {
    private final Stage stage;
    private final AbstractController controller;

    public ModalDialog(Stage stage, AbstractController controller) {
        this.stage = stage;
        this.controller = controller;
    }

    public Stage getStage() {
        return stage;
    }

    public AbstractController getController() {
        return controller;
    }
}
