/*
 * Drives an inverter overview panel: it shows run status, digital and analog port states and a
 * parameter table, and sends motion commands over the serial link. `initialize` attaches listeners
 * to the selected device's overview registers, and each polled value change repaints labels and
 * port circles. The safety checkbox enables or disables the command buttons. Each command handler
 * pauses the `Updater`, writes a code to register 2000, refreshes the overview registers and
 * restarts polling. The port click handlers describe each port's configured function from the
 * F1xx/F2xx registers in the input or output text area.
 */
package com.telratec.fuSoftware.View.RightPanel;

import com.telratec.fuSoftware.Main;
import com.telratec.fuSoftware.ModelController.Devices.AbstractDeviceRegister;
import com.telratec.fuSoftware.ModelController.Devices.Device;
import com.telratec.fuSoftware.ModelController.Devices.DeviceHandler;
import com.telratec.fuSoftware.ModelController.Devices.DeviceRegister;
import com.telratec.fuSoftware.ModelController.Devices.TreeView.AllParameterGroups.OverviewGroup;
import com.telratec.fuSoftware.ModelController.IO.SerialCommunicationHandler;
import com.telratec.fuSoftware.ModelController.IO.Updater;
import com.telratec.fuSoftware.ModelController.ViewController;
import com.telratec.fuSoftware.Util.I18nUtils;
import com.telratec.fuSoftware.View.AbstractController;

import java.util.List;

import javafx.application.Platform;
import javafx.beans.property.SimpleStringProperty;
import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import javafx.stage.Modality;

public class OverviewController extends AbstractController {

	@FXML
	private Label deviceStatus;

	/**
	 * The eight digital input indicators are repainted by the 7007 listener. `initialize` orders
	 * them from input 8 down to input 1 to match the bit order of a binary string.
	 */
	@FXML
	private Circle digitalInput1;

	@FXML
	private Circle digitalInput2;

	@FXML
	private Circle digitalInput3;

	@FXML
	private Circle digitalInput4;

	@FXML
	private Circle digitalInput5;

	@FXML
	private Circle digitalInput6;

	@FXML
	private Circle digitalInput7;

	@FXML
	private Circle digitalInput8;

	/**
	 * The two digital output and two relay circles are repainted from the bits of register 7008.
	 */
	@FXML
	private Circle digitalOutput1;

	@FXML
	private Circle digitalOutput2;

	@FXML
	private Circle relayOutput1;

	@FXML
	private Circle relayOutput2;

	@FXML
	private TextArea inputsArea;

	@FXML
	private TextArea outputsArea;

	@FXML
	private TableView<AbstractDeviceRegister> deviceRegisterTableView;

	@FXML
	private TableColumn<DeviceRegister, String> descriptionColumn;

	@FXML
	private TableColumn<DeviceRegister, String> unitColumn;

	@FXML
	private TableColumn<DeviceRegister, String> valueColumn;

	@FXML
	private TableColumn<DeviceRegister, String> nameColumn;

	/**
	 * Each analog input label shows its register value as a signed 16-bit number divided by 100.
	 */
	@FXML
	private Label analogousInput1;

	@FXML
	private Label analogousInput2;

	@FXML
	private Label analogousInput3;

	@FXML
	private Label lbl_SPB;
	
    /**
     * Only while this checkbox is selected do the command handlers write to the device; toggling
     * it also enables or disables the six command buttons.
     */
    @FXML
    private CheckBox Sicherheitsschalter;
	
	@FXML
	private Button btn_Vorwärtsstart;
	
	@FXML
	private Button btn_VorwärtsJOG;
	
	@FXML
	private Button btn_Rückwärtsstart;
	
	@FXML
	private Button btn_RückwärtsJOG;
	
	@FXML
	private Button btn_Bremsen;
	
	@FXML
	private Button btn_Freierhalt;
	
    /**
     * Set once the safety warning has been shown; afterwards neither the checkbox nor the
     * start/active-stop handlers show that warning again for this controller instance.
     */
    private boolean safetySwitch = false;

	/**
	 * Device selected when `initialize` ran; the command handlers, the table and the port
	 * descriptions all read from it.
	 */
	private Device device;

	public OverviewController() {
		super();
	}

	@FXML
	public void initialize() {
		// On select, the buttons are enabled first, then the warning is shown at most once, then
		// F011 is read from the device. A second alert appears if F011 is not 4, but the buttons
		// stay enabled either way.
		Sicherheitsschalter.setOnAction(event -> {

            if (Sicherheitsschalter.isSelected()) {
                enableButtons();
                if (!safetySwitch) {
                    Alert alert = new Alert(Alert.AlertType.WARNING);
                    alert.setTitle(I18nUtils.getInstance().getNames().getReferenceString("alert.safetyswitch.titel"));
                    alert.setHeaderText(I18nUtils.getInstance().getNames().getReferenceString("alert.safetyswitch.header"));
                    alert.setContentText(I18nUtils.getInstance().getNames().getReferenceString("alert.safetyswitch.text"));
                    alert.initModality(Modality.APPLICATION_MODAL);
                    alert.initOwner(ViewController.getInstance().getPrimaryStage());
                    // The flag is set before the modal dialog blocks, so it is already true when
                    // `showAndWait` returns.
                    safetySwitch = true; // Setze das Flag auf true
                    alert.showAndWait();
                }
                
                // Überprüfe den Wert von Register F011 des Invertors
                if (!checkF011FreeForControl()) {
                    // `checkF011FreeForControl` does a serial read here, and any failure in it
                    // escapes this handler as a `RuntimeException`.
                    showAlert();
                }
            } else {
                // Checkbox ist deaktiviert, deaktiviere die Buttons
                disableButtons();
            }
        });

		// `device` must be non-null with an overview group, because every listener below depends
		// on it.
		device = DeviceHandler.getInstance().getSelectedDevice();
		final OverviewGroup overviewGroup;
		overviewGroup = device.getParameterGroups().getOverviewGroup();

		// device status
		overviewGroup.getRegisters().get(0).valueProperty().setValue(-1);
		// Status register: 1 running, 2 reverse running, 3 disconnected, and any other value
		// (including the -1 set just above) shows "Error". Setting -1 before attaching the
		// listener means the first polled value, whatever it is, counts as a change and updates
		// the label.
		overviewGroup.getRegisters().get(0).valueProperty().addListener((observable, oldValue, newValue) -> {
			switch (newValue.intValue()) {
			case 1:
				deviceStatus.setText(I18nUtils.getInstance().getNames()
						.getReferenceString("rightPanel.overview.controlPanel.running"));
				break;

			case 2:
				deviceStatus.setText(I18nUtils.getInstance().getNames()
						.getReferenceString("rightPanel.overview.controlPanel.reverseRunning"));
				break;

			case 3:
				deviceStatus.setText(I18nUtils.getInstance().getNames()
						.getReferenceString("rightPanel.overview.controlPanel.disconnected"));
				break;

			default:
				deviceStatus.setText("Error");
				break;
			}
		});

		// input update listener
		final Circle[] digitalInputs = { digitalInput8, digitalInput7, digitalInput6, digitalInput5, digitalInput4,
				digitalInput3, digitalInput2, digitalInput1 };

		// Start from 0 before the listener is attached, so the first comparison is against "no
		// inputs active" and no change event fires yet.
		overviewGroup.getRegisterByName("7007").valueProperty().setValue(0);

		overviewGroup.getRegisterByName("7007").valueProperty().addListener(((observable, oldValue, newValue) -> {
			// convert input int value to binary string values
			Number oldNumber = oldValue;
			
			// A null or -1 previous value is treated as 0. Then every bit set in the new value
			// counts as a rising edge, and the binary conversion below never sees -1.
			if(oldNumber==null || oldNumber.intValue() == -1) {
				oldNumber = 0;
			}

			// leading zeros ensured with fixed length
			final char[] newCharArray = String.format("%010d", Integer.parseInt(Integer.toBinaryString(newValue.intValue()), 10)).toCharArray();
			final char[] oldCharArray = String.format("%010d", Integer.parseInt(Integer.toBinaryString(oldNumber.intValue()), 10)).toCharArray();
			
			// update input pin colors
			for (int i = 0; i < digitalInputs.length; i++) {
				// Characters 2..9 (bits 7..0) map to `digitalInputs[0..7]`, i.e. input 8 down to
				// input 1; bits 9 and 8 are ignored. For value 5, characters 7 and 9 are '1', so
				// inputs 3 and 1 turn red. A 0→1 bit paints red, a 1→0 bit paints black, and an
				// unchanged bit leaves the fill alone.
				if (newCharArray[i + 2] > oldCharArray[i + 2]) {
					digitalInputs[i].setFill(Color.RED);
				} else if (newCharArray[i + 2] < oldCharArray[i + 2]) {
					digitalInputs[i].setFill(Color.BLACK);
				}
			}
		}));

		// output update listener
		// mapping of 7008 to out5-out1 for convenience
		final Circle dummyCircle = new Circle();
		// Five slots match the five binary digits of 7008, from bit 4 down to bit 0. Bit 2 has no
		// indicator on screen, so it is absorbed by the unattached `dummyCircle`.
		final Circle[] digitalOutputs = { relayOutput2, digitalOutput1, dummyCircle, relayOutput1, digitalOutput2 };

		overviewGroup.getRegisterByName("7008").valueProperty().setValue(0);

		// Same edge logic as the input listener, but over all five characters. For example 9 →
		// "01001" lights `digitalOutput1` (bit 3) and `digitalOutput2` (bit 0). The value is
		// assumed to fit in five bits (0–31).
		overviewGroup.getRegisterByName("7008").valueProperty().addListener(((observable, oldValue, newValue) -> {
			// convert output int value to binary string values
			Number oldNumber = oldValue;
			
			if(oldNumber==null || oldNumber.intValue()==-1) {
				oldNumber = 0;
			}

			// leading zeros ensured with fixed length
			final char[] newCharArray = String.format("%05d", Integer.parseInt(Integer.toBinaryString(newValue.intValue()), 10)).toCharArray();
			final char[] oldCharArray = String.format("%05d", Integer.parseInt(Integer.toBinaryString(oldNumber.intValue()), 10)).toCharArray();
			
			// update output pin colors
			for (int i = 0; i < digitalOutputs.length; i++) {
				if (newCharArray[i] > oldCharArray[i]) {
					digitalOutputs[i].setFill(Color.RED);
				} else if (newCharArray[i] < oldCharArray[i]) {
					digitalOutputs[i].setFill(Color.BLACK);
				}
			}
		}));

		// device parameter table values
		descriptionColumn.setCellValueFactory(celldata -> celldata.getValue().descriptionProperty());
		unitColumn.setCellValueFactory(celldata -> celldata.getValue().unitProperty());
		// While polling is stopped, a register still at -1 gets an empty cell. Otherwise the cell
		// is a live binding of value ÷ representation, with log10(representation) decimals. For
		// example value 1234 with representation 100 gives "12.34", and representation 1 gives no
		// decimals.
		valueColumn.setCellValueFactory(celldata -> {
			if (celldata.getValue().valueProperty().getValue().doubleValue() == -1
					&& !Updater.getInstance().isRunning()) {
				return new SimpleStringProperty();
			} else {
				return celldata.getValue().valueProperty().divide(celldata.getValue().representationProperty()).asString(
						"%." + (int) Math.log10(celldata.getValue().representationProperty().intValue()) + "f");
			}
		});
		nameColumn.setCellValueFactory(celldata -> celldata.getValue().nameProperty());

		// The table lists the registers of the D0 parameter group, not the overview group used for
		// the indicators.
		deviceRegisterTableView.setItems(device.getParameterGroups().getD0().getRegisters());

		// Deferred to the next FX pulse so the cells are rebuilt after the items and factories are
		// in place, which re-runs the -1/`Updater` check.
		Platform.runLater(() -> deviceRegisterTableView.refresh());

		// Analogous Input 1
		overviewGroup.getRegisters().get(4).valueProperty().set(-1.0);
		// if this value changes -> analogInput1 changed
		overviewGroup.getRegisters().get(4).valueProperty().addListener((observable, oldValue, newValue) -> {
			// `shortValue` keeps the low 16 bits as a signed number, so 65436 becomes -100 and
			// shows as -1.0, while 1234 shows as 12.34.
			double value = newValue.shortValue();
			value = value / 100.00;
			analogousInput1.setText(value + "");
		});

		// Analogous Input 2
		overviewGroup.getRegisterByName("700A").valueProperty().set(-1.0);
		// if 700A value changes -> analogInput2 changed
		overviewGroup.getRegisterByName("700A").valueProperty().addListener((observable, oldValue, newValue) -> {
			double value = newValue.shortValue();
			value = value / 100.00;
			analogousInput2.setText(value + "");
		});

		// Analogous Input 3
		overviewGroup.getRegisters().get(6).valueProperty().set(-1.0);
		// if this value changes -> analogInput3 changed
		overviewGroup.getRegisters().get(6).valueProperty().addListener((observable, oldValue, newValue) -> {
			double value = newValue.shortValue();
			value = value / 100.00;
			analogousInput3.setText(value + "");
		});
	}

	/**
	 * Called from the checkbox handler when it is selected.
	 */
	private void enableButtons() {
		btn_Vorwärtsstart.setDisable(false);
        btn_VorwärtsJOG.setDisable(false);
        btn_Rückwärtsstart.setDisable(false);
        btn_RückwärtsJOG.setDisable(false);
        btn_Bremsen.setDisable(false);
        btn_Freierhalt.setDisable(false);
        
        System.out.println("Buttons enabled");
    }
    
    /**
     * Called when the checkbox is cleared. The handlers re-check the checkbox themselves, so they
     * do not rely on the buttons being disabled.
     */
    private void disableButtons() {
    	btn_Vorwärtsstart.setDisable(true);
        btn_VorwärtsJOG.setDisable(true);
        btn_Rückwärtsstart.setDisable(true);
        btn_RückwärtsJOG.setDisable(true);
        btn_Bremsen.setDisable(true);
        btn_Freierhalt.setDisable(true);
        
        System.out.println("Buttons disabled");
    }
    
    /**
     * Modal warning owned by the primary stage, shown when F011 does not have the value this
     * controller requires for control.
     */
    private void showAlert() {
        Alert alert = new Alert(Alert.AlertType.WARNING);
        alert.setTitle(I18nUtils.getInstance().getNames().getReferenceString("alert.f011parameter.titel"));
		alert.setHeaderText(I18nUtils.getInstance().getNames().getReferenceString("alert.f011parameter.header"));
		alert.setContentText(I18nUtils.getInstance().getNames().getReferenceString("alert.f011parameter.text"));
        alert.initModality(Modality.APPLICATION_MODAL);
		alert.initOwner(ViewController.getInstance().getPrimaryStage());
        alert.showAndWait();
    }
    
    /**
     * Reads register F011 of the currently selected device over the serial link on the calling
     * (FX) thread, then sleeps 100 ms before reading the result. Returns true only when the value
     * is 4. Any exception, including an interrupt during the sleep, is rethrown wrapped in a
     * `RuntimeException`.
     */
    private boolean checkF011FreeForControl() {
        try {
            // Lese den F011-Parameter aus
            DeviceRegister f011Register = DeviceHandler.getInstance().getSelectedDevice().getDeviceRegisterByName("F011");
            List<AbstractDeviceRegister> registers = SerialCommunicationHandler.getInstance().read(f011Register.getRegisterName(), 1);
            Thread.sleep(100);
            int f011Val = registers.get(0).getIntValue();
            System.out.println("F011 value: " + f011Val);

            // Überprüfe, ob der F011-Wert gleich 4 ist
            return f011Val == 4;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

	// respective onAction events caught from fx:id=* in scenebuilder .fxml file
    @FXML
    public void forwardStartHandler() {
    	
        // Writes command code 1 to register 2000. Unlike most handlers, it shows the one-time
        // safety warning when the checkbox is clear.
        if (Sicherheitsschalter.isSelected()) {
            // Die Checkbox ist aktiviert, führe die Vorwärtsstartaktion aus.
        	
        	try {
				// write to register 2000 -> Forward start
				Updater.getInstance().stop();
				// Polling is paused around the write and the immediate refresh of the overview
				// registers. It is restarted on both the success and the failure path, so a failed
				// write never leaves it stopped.
				SerialCommunicationHandler.getInstance().write("2000", 1, false);
				SerialCommunicationHandler.getInstance().refresh(device.getParameterGroups().getOverviewGroup().getRegisters());
				Updater.getInstance().start();
			} catch (Exception e) {
				Main.logger.error(e.getMessage(), e);
				ViewController.getInstance().showWriteExceptionDialog(e);
				Updater.getInstance().start(); // refresh again after a failed command
			}
            
        } else {
            // Die Checkbox ist deaktiviert, eine Warnung anzeigen.
        	
            if (!safetySwitch) {
                Alert alert = new Alert(Alert.AlertType.WARNING);
                alert.setTitle(I18nUtils.getInstance().getNames().getReferenceString("alert.safetyswitch.titel"));
				alert.setHeaderText(I18nUtils.getInstance().getNames().getReferenceString("alert.safetyswitch.header"));
				alert.setContentText(I18nUtils.getInstance().getNames().getReferenceString("alert.safetyswitch.text"));
                alert.initModality(Modality.APPLICATION_MODAL);
				alert.initOwner(ViewController.getInstance().getPrimaryStage());
                safetySwitch = true; // Setze das Flag auf true
                alert.showAndWait();
            }
        }
    }

// respective onAction events caught from fx:id=* in scenebuilder .fxml file
	@FXML
	public void reverseStartHandler() {
		// Writes command code 2 to register 2000 only while the checkbox is selected; when it is
		// clear, nothing happens and no warning is shown.
		if (Sicherheitsschalter.isSelected()) {
			try {
				// write to register 2000 -> Reverse start
				Updater.getInstance().stop();
				SerialCommunicationHandler.getInstance().write("2000", 2, false);
				SerialCommunicationHandler.getInstance().refresh(device.getParameterGroups().getOverviewGroup().getRegisters());
				Updater.getInstance().start();
			} catch (Exception e) {
				Main.logger.error(e.getMessage(), e);
				ViewController.getInstance().showWriteExceptionDialog(e);
				Updater.getInstance().start(); // refresh again after a failed command
			}
		}
	}

	// respective onAction events caught from fx:id=* in scenebuilder .fxml file
	@FXML
	public void passiveStopHandler() {
		// Command code 5, same stop–write–refresh–start sequence as the other handlers; silently
		// ignored while the checkbox is clear.
		if (Sicherheitsschalter.isSelected()) {

			try {
				// write to register 2000 -> Passive Stop
				Updater.getInstance().stop();
				SerialCommunicationHandler.getInstance().write("2000", 5, false);
				SerialCommunicationHandler.getInstance().refresh(device.getParameterGroups().getOverviewGroup().getRegisters());
				Updater.getInstance().start();
			} catch (Exception e) {
				Main.logger.error(e.getMessage(), e);
				ViewController.getInstance().showWriteExceptionDialog(e);
				Updater.getInstance().start(); // refresh again after a failed command
			}
		}
	}

	// respective onAction events caught from fx:id=* in scenebuilder .fxml file
	@FXML
	public void forwardJogHandler() {
		// Command code 3, gated on the checkbox with no warning when it is clear.
		if (Sicherheitsschalter.isSelected()) {

			try {
				// write to register 2000 -> Forward Jog
				Updater.getInstance().stop();
				SerialCommunicationHandler.getInstance().write("2000", 3, false);
				SerialCommunicationHandler.getInstance().refresh(device.getParameterGroups().getOverviewGroup().getRegisters());
				Updater.getInstance().start();
			} catch (Exception e) {
				Main.logger.error(e.getMessage(), e);
				ViewController.getInstance().showWriteExceptionDialog(e);
				Updater.getInstance().start(); // refresh again after a failed command
			}
		}
	}

	// respective onAction events caught from fx:id=* in scenebuilder .fxml file
	@FXML
	public void reverseJogHandler() {
		// Command code 4, gated on the checkbox with no warning when it is clear.
		if (Sicherheitsschalter.isSelected()) {

			try {
				// write to register 2000 -> Reverse Jog
				Updater.getInstance().stop();
				SerialCommunicationHandler.getInstance().write("2000", 4, false);
				SerialCommunicationHandler.getInstance().refresh(device.getParameterGroups().getOverviewGroup().getRegisters());
				Updater.getInstance().start();
			} catch (Exception e) {
				Main.logger.error(e.getMessage(), e);
				ViewController.getInstance().showWriteExceptionDialog(e);
				Updater.getInstance().start(); // refresh again after a failed command
			}
		}
	}

	// respective onAction events caught from fx:id=* in scenebuilder .fxml file
	@FXML
	public void activeStopHandler() {
		// Command code 6. Like `forwardStartHandler`, it shows the one-time safety warning when
		// the checkbox is clear.
		if (Sicherheitsschalter.isSelected()) {
			try {
				// write to register 2000 -> Active Stop
				Updater.getInstance().stop();
				SerialCommunicationHandler.getInstance().write("2000", 6, false);
				SerialCommunicationHandler.getInstance().refresh(device.getParameterGroups().getOverviewGroup().getRegisters());
				Updater.getInstance().start();
			} catch (Exception e) {
				Main.logger.error(e.getMessage(), e);
				ViewController.getInstance().showWriteExceptionDialog(e);
				Updater.getInstance().start(); // refresh again after a failed command
			}
			} else {
				// Die Checkbox ist deaktiviert, eine Warnung anzeigen.
				
				if (!safetySwitch) {
					Alert alert = new Alert(Alert.AlertType.WARNING);
					alert.setTitle(I18nUtils.getInstance().getNames().getReferenceString("alert.safetyswitch.titel"));
					alert.setHeaderText(I18nUtils.getInstance().getNames().getReferenceString("alert.safetyswitch.header"));
					alert.setContentText(I18nUtils.getInstance().getNames().getReferenceString("alert.safetyswitch.text"));
					alert.initModality(Modality.APPLICATION_MODAL);
					alert.initOwner(ViewController.getInstance().getPrimaryStage());
					safetySwitch = true; // Setze das Flag auf true
					alert.showAndWait();
				}
		}
	}

	// overview tab digital output click handlers
	@FXML // onAction listener in scene builder
	private void handleDigitalOutput1() {
		// Digital output 1 is configured by register F204 (`getDescriptionDO(4)`).
		outputsArea.setText(I18nUtils.getInstance().getNames()
				.getReferenceString("device.overview.ports.digitalOutputs.1.description") + ": "
				+ getDescriptionDO(4));
	}
	
	@FXML // onAction listener in scene builder
	private void handleDigitalOutput2() {
		String spbString;
		// F200 picks which register configures this output. 0 uses F206 and the first entry of the
		// f200 list as a heading; any other value uses F201 and the second entry. The result reads
		// "heading:\nN (text)", and N must be a valid index into the chosen list.
		if(device.getDeviceRegisterByName("F200").getIntValue() == 0) {
			// extract value and format as [value (description)]
			final int funcIndex = device.getDeviceRegisterByName("F206").getIntValue();
			spbString = I18nUtils.getInstance().getLangRegisterInfo()
					.getReferenceString("f200.listEdit").split(";")[0] + ":\n";
			spbString = spbString + funcIndex + " (" + I18nUtils.getInstance().getLangRegisterInfo()
					.getReferenceString("f206.listEdit").split(";")[funcIndex]+")";
		}
			else {	
				// extract value and format as [value (description)]
				final int funcIndex = device.getDeviceRegisterByName("F201").getIntValue();
				spbString = I18nUtils.getInstance().getLangRegisterInfo()
						.getReferenceString("f200.listEdit").split(";")[1] + ":\n";
				spbString = spbString + funcIndex + " (" + I18nUtils.getInstance().getLangRegisterInfo()
						.getReferenceString("f201.listEdit").split(";")[funcIndex]+")";
			}
		
		outputsArea.setText(I18nUtils.getInstance().getNames()
				.getReferenceString("device.overview.ports.digitalOutputs.2.description") + ": "
				+ spbString);
	}

	@FXML // onAction listener in scene builder
	private void handleDigitalInput1() {
		// Each digital input handler shows the function configured in F100 to F107 for that input
		// number.
		inputsArea.setText(I18nUtils.getInstance().getNames()
				.getReferenceString("device.overview.ports.digitalInputs.1.description") + ": "
				+ getDescriptionDI(1));
	}

	@FXML // onAction listener in scene builder
	private void handleDigitalInput2() {
		inputsArea.setText(I18nUtils.getInstance().getNames()
				.getReferenceString("device.overview.ports.digitalInputs.2.description") + ": "
				+ getDescriptionDI(2));
	}

	@FXML // onAction listener in scene builder
	private void handleDigitalInput3() {
		inputsArea.setText(I18nUtils.getInstance().getNames()
				.getReferenceString("device.overview.ports.digitalInputs.3.description") + ": "
				+ getDescriptionDI(3));
	}

	@FXML // onAction listener in scene builder
	private void handleDigitalInput4() {
		inputsArea.setText(I18nUtils.getInstance().getNames()
				.getReferenceString("device.overview.ports.digitalInputs.4.description") + ": "
				+ getDescriptionDI(4));
	}

	@FXML // onAction listener in scene builder
	private void handleDigitalInput5() {
		inputsArea.setText(I18nUtils.getInstance().getNames()
				.getReferenceString("device.overview.ports.digitalInputs.5.description") + ": "
				+ getDescriptionDI(5));
	}

	@FXML // onAction listener in scene builder
	private void handleDigitalInput6() {
		inputsArea.setText(I18nUtils.getInstance().getNames()
				.getReferenceString("device.overview.ports.digitalInputs.6.description") + ": "
				+ getDescriptionDI(6));
	}

	@FXML // onAction listener in scene builder
	private void handleDigitalInput7() {
		inputsArea.setText(I18nUtils.getInstance().getNames()
				.getReferenceString("device.overview.ports.digitalInputs.7.description") + ": "
				+ getDescriptionDI(7));
	}

	@FXML // onAction listener in scene builder
	private void handleDigitalInput8() {
		inputsArea.setText(I18nUtils.getInstance().getNames()
				.getReferenceString("device.overview.ports.digitalInputs.8.description") + ": "
				+ getDescriptionDI(8));
	}

	@FXML // onAction listener in scene builder
	private void handleAnalogousInput1() {
		// Analog input handlers show only a fixed localized description, with no register value.
		inputsArea.setText(I18nUtils.getInstance().getNames()
				.getReferenceString("device.overview.ports.analogousInputs.1.description"));
	}

	@FXML // onAction listener in scene builder
	private void handleAnalogousInput2() {
		inputsArea.setText(I18nUtils.getInstance().getNames()
				.getReferenceString("device.overview.ports.analogousInputs.2.description"));
	}

	@FXML // onAction listener in scene builder
	private void handleAnalogousInput3() {
		inputsArea.setText(I18nUtils.getInstance().getNames()
				.getReferenceString("device.overview.ports.analogousInputs.3.description"));
	}

	@FXML // onAction listener in scene builder
	private void handleRelayOutput1() {
		// Relay output 1 is configured by register F202 and relay output 2 by F205.
		outputsArea.setText(I18nUtils.getInstance().getNames()
				.getReferenceString("device.overview.ports.relayOutputs.1.description") + ": "
				+ getDescriptionDO(2));
	}

	@FXML // onAction listener in scene builder
	private void handleRelayOutput2() {
		outputsArea.setText(I18nUtils.getInstance().getNames()
				.getReferenceString("device.overview.ports.relayOutputs.2.description") + ": "
				+ getDescriptionDO(5));
	}

	/**
	 * 
	 * @param inputIndex digital input number (1-8), read from register F10(inputIndex-1)
	 * @return digital input description
	 */
	private String getDescriptionDI(int inputIndex) {
		// Input n reads register "F10" + (n-1), so 1 → F100 and 8 → F107. The value picks an entry
		// from the semicolon-separated f100 list, e.g. value 3 → "3 (fourth entry)". The assert
		// only runs with assertions enabled, and the value must be a valid index into that list.
		assert (inputIndex >= 1 && inputIndex <= 8);

		// extract value and format as [value (description)]
		final int funcIndex = device.getDeviceRegisterByName("F10" + (inputIndex-1)).getIntValue();
		return funcIndex + " (" + I18nUtils.getInstance().getLangRegisterInfo()
				.getReferenceString("f100.listEdit").split(";")[funcIndex]+")";

	}

	/**
	 * 
	 * @param outputIndex x of the F20x register
	 * @return digital output description
	 */
	private String getDescriptionDO(int outputIndex) {
		// Outputs use F202, F204 or F205, all described from the f201 list. The value must be a
		// valid index into that list.
		assert (outputIndex == 2 || outputIndex == 4 || outputIndex == 5);

		// extract value and format as [value (description)]
		final int funcIndex = device.getDeviceRegisterByName("F20" + outputIndex).getIntValue();
		return funcIndex + " (" + I18nUtils.getInstance().getLangRegisterInfo()
				.getReferenceString("f201.listEdit").split(";")[funcIndex]+")";

	}

	/**
	 * Exposes the status label so other code can read or change the status text.
	 */
	public Label getDeviceStatus() {
		return deviceStatus;
	}

}
