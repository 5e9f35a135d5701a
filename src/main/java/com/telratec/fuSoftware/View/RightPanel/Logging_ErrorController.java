/*
 * Serves as the controller for an error-log view whose table, columns, label and export button are
 * injected by FXML. initialize only binds the export button to csv_Export. Both csv_Export and
 * initTable have empty bodies, so no rows or column factories are set up here.
 */
package com.telratec.fuSoftware.View.RightPanel;

import com.telratec.fuSoftware.View.AbstractController;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;

public class Logging_ErrorController extends AbstractController {
    @FXML
    Button btn_csv_error_export;

    @FXML
    TableView tableView;

    @FXML
    TableColumn tab_fehlernummer;

    @FXML
    TableColumn tab_Fehlerart;

    @FXML
    TableColumn tab_Fehler;

    @FXML
    Label lab_LoggingError;

    public void initialize(){
        btn_csv_error_export.setOnAction(event -> {
          csv_Export();
        });
    }

    private void initTable(){

    }

    private void csv_Export(){

    }


}
