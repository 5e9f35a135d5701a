/*
 * Base for view controllers, keeping the stage each controller's window uses.
 */
package com.telratec.fuSoftware.View;

import javafx.stage.Stage;

public abstract class AbstractController {

    protected Stage ownStage;

    public void setOwnStage(Stage dialogStage) {
        this.ownStage = dialogStage;
    }
}
