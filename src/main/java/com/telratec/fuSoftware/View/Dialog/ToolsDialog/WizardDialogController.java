/*
 * Builds a one-page ControlsFX wizard with a combo box of three device names and copies the choice
 * into the middle label. On Finish it passes the chosen name to detectDevices on a new
 * AutoDetectDeviceDialogeController.
 */
package com.telratec.fuSoftware.View.Dialog.ToolsDialog;

import com.telratec.fuSoftware.View.AbstractController;
import com.telratec.fuSoftware.View.Dialog.AddDialog.AutoDetectDeviceDialogeController;

import javafx.fxml.FXML;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;

import org.controlsfx.dialog.Wizard;
import org.controlsfx.dialog.WizardPane;

public class WizardDialogController extends AbstractController {
    @FXML
    Label middle;

    public void initialize() {
        WizardPane page1 = new WizardPane();
        VBox page1Content = new VBox();
        Label label = new Label("Welchen Gerät wollen sie anschließen");
        ComboBox<String> gerätename = new ComboBox<>();
        gerätename.getItems().addAll("ST500","ST600","ST300");
        // Each selection copies the chosen name into middle.
        gerätename.setOnAction(event -> middle.setText(gerätename.getValue()));
        page1Content.getChildren().addAll(label,gerätename);
        page1.setContent(page1Content);
        // This runs before any choice is made, while the combo box value is still null.
        middle.setText(gerätename.getValue());
        Wizard wizard = new Wizard();

        final Wizard.LinearFlow linearFlow = new Wizard.LinearFlow(page1);

        // show wizard and wait for response
        wizard.setFlow(linearFlow);
        // showAndWait blocks initialize until the wizard closes; an empty result, or any button
        // other than Finish, does nothing.
        wizard.showAndWait().ifPresent(result -> {

            if (result == ButtonType.FINISH) {
                System.out.println("Wizard finished: "
                        + wizard.getSettings());
                AutoDetectDeviceDialogeController controller = new AutoDetectDeviceDialogeController();
                controller.detectDevices(gerätename.getValue());

            }
        });
    }
}
