/*
 * Edits a device register value through a row of list views, one per digit position, where each
 * list offers choices read from localized register resources. init reads the register's start
 * offset and digit count, attaches focus listeners that show a description for each position, and
 * fills the labels and lists. It then preselects rows by splitting the current value into decimal,
 * hexadecimal or single-bit digits, depending on the preferred editor. handleOk later turns the
 * selected rows back into newRegisterValue by adding start to each index and weighting it by its
 * position, then calls the parent class. handleOk reads the start and length fields that init
 * sets, so init must run first.
 */
package com.telratec.fuSoftware.View.Dialog.EditRegisterDialog;

import com.telratec.fuSoftware.ModelController.Devices.DeviceRegister;
import com.telratec.fuSoftware.Util.I18nUtils;
import com.telratec.fuSoftware.Util.PreferredEditor;

import java.util.MissingResourceException;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.TextArea;

/**
 * Keeps the injected controls plus the two values parsed in init; register and newRegisterValue
 * are fields inherited from AbstractEditController.
 */
public class MultiPartEditDialogController extends AbstractEditController {

	/**
	 * The thirteen digit lists run from the lowest position (unitDigit) to the highest
	 * (trillionsDigit). Only the first length of them get items, listeners and selections, and
	 * unitDigit and tensDigit are always filled.
	 */
	@FXML
	private ListView<String> unitDigit;
	@FXML
	private ListView<String> tensDigit;
	@FXML
	private ListView<String> hundredsDigit;
	@FXML
	private ListView<String> thousandsDigit;
	@FXML
	private ListView<String> tenThousandsDigit;
	@FXML
	private ListView<String> hundredThousandsDigit;
	@FXML
	private ListView<String> millionsDigit;
	@FXML
	private ListView<String> tenMillionsDigit;
	@FXML
	private ListView<String> hundredMillionsDigit;
	@FXML
	private ListView<String> billionsDigit;
	@FXML
	private ListView<String> tenBillionsDigit;
	@FXML
	private ListView<String> hundredBillionsDigit;
	@FXML
	private ListView<String> trillionsDigit;

	/**
	 * Each label sits with the list of the same position. Its text comes from the key ending in
	 * ".multiPart.label.<weight>", where weight is 1, 10, 100 and so on, whether the digits are
	 * decimal, hex or bits.
	 */
	@FXML
	private Label unitLabel;
	@FXML
	private Label tensLabel;
	@FXML
	private Label hundredsLabel;
	@FXML
	private Label thousandsLabel;
	@FXML
	private Label tenThousandsLabel;
	@FXML
	private Label hundredThousandsLabel;
	@FXML
	private Label millionsLabel;
	@FXML
	private Label tenMillionsLabel;
	@FXML
	private Label hundredMillionsLabel;
	@FXML
	private Label billionsLabel;
	@FXML
	private Label tenBillionsLabel;
	@FXML
	private Label hundredBillionsLabel;
	@FXML
	private Label trillionsLabel;

	/**
	 * Shows the localized description of the position whose list last gained focus; setTextArea
	 * fills or clears it.
	 */
	@FXML
	private TextArea description;
	
	/**
	 * Number of digit lists in use, read in init from "<name>.length", with 5 used on any failure.
	 * Lists past this count stay empty and handleOk skips them, so length 3 uses units, tens and
	 * hundreds only.
	 */
	private int length;
	
    /**
     * Digit held by the first row of every list, so a row index plus start gives the digit. With
     * start 1 and entries "1;2;...;9", digit 3 sits at index 2. init subtracts start when
     * selecting and handleOk adds it back.
     */
    private int start;

	/*
	 * Reads the start offset and the number of digits of the register, then
	 * fills labels and digit lists and selects the current register value.
	 */
	@Override
	public void init(final DeviceRegister register) {
		// Stored first because setTextArea and handleOk read the register's display name and
		// preferred editor from this field.
		this.register = register;

		// The key is the lower-cased display name plus ".start". A missing key or a non-numeric
		// value gives 0, so row indices equal digits.
		try {
			start = Integer.parseInt(I18nUtils.getInstance().getGeneralRegisterInfo()
					.getReferenceString(register.getDisplayRegisterName().toLowerCase()+".start"));
		} catch (MissingResourceException | NumberFormatException e) {
			start = 0;
		}
		
		// Unlike start, any exception here falls back to five lists, not only a missing or
		// malformed resource.
		try {
			length = Integer.parseInt(I18nUtils.getInstance().getGeneralRegisterInfo()
					.getReferenceString(register.getDisplayRegisterName().toLowerCase()+".length"));
		} catch (Exception e) {
			length = 5;
		}
		
		// Each listener acts only when its list gains focus (newValue true): it clears the
		// description, then shows the one for its weight. Weights up to 10^9 go to the int
		// overload of setTextArea, and larger ones are long literals, so the long overload is
		// chosen.
		unitDigit.focusedProperty().addListener((observable, oldValue, newValue) -> {
			if (newValue) {
				setTextArea(0);
				setTextArea(1);
			}
		});
		tensDigit.focusedProperty().addListener((observable, oldValue, newValue) -> {
			if (newValue) {
				setTextArea(0);
				setTextArea(10);
			}
		});
		// Listeners from hundreds upward are attached only when length reaches their position, so
		// unused lists never change the description.
		if (length>2)
		hundredsDigit.focusedProperty().addListener((observable, oldValue, newValue) -> {
			if (newValue) {
				setTextArea(0);
				setTextArea(100);
			}
		});
		if (length>3)
		thousandsDigit.focusedProperty().addListener((observable, oldValue, newValue) -> {
			if (newValue) {
				setTextArea(0);
				setTextArea(1000);
			}
		});
		if (length>4)
		tenThousandsDigit.focusedProperty().addListener((observable, oldValue, newValue) -> {
			if (newValue) {
				setTextArea(0);
				setTextArea(10000);
			}
		});
		if (length>5)
		hundredThousandsDigit.focusedProperty().addListener((observable, oldValue, newValue) -> {
			if (newValue) {
				setTextArea(0);
				setTextArea(100000);
			}
		});
		if (length>6)
		millionsDigit.focusedProperty().addListener((observable, oldValue, newValue) -> {
			if (newValue) {
				setTextArea(0);
				setTextArea(1000000);
			}
		});
		if (length>7)
		tenMillionsDigit.focusedProperty().addListener((observable, oldValue, newValue) -> {
			if (newValue) {
				setTextArea(0);
				setTextArea(10000000);
			}
		});
		if (length>8)
		hundredMillionsDigit.focusedProperty().addListener((observable, oldValue, newValue) -> {
			if (newValue) {
				setTextArea(0);
				setTextArea(100000000);
			}
		});
		if (length>9)
		billionsDigit.focusedProperty().addListener((observable, oldValue, newValue) -> {
			if (newValue) {
				setTextArea(0);
				setTextArea(1000000000L);
			}
		});
		if (length>10)
		tenBillionsDigit.focusedProperty().addListener((observable, oldValue, newValue) -> {
			if (newValue) {
				setTextArea(0);
				setTextArea(10000000000L);
			}
		});
		if (length>11)
		hundredBillionsDigit.focusedProperty().addListener((observable, oldValue, newValue) -> {
			if (newValue) {
				setTextArea(0);
				setTextArea(100000000000L);
			}
		});
		if (length>12)
		trillionsDigit.focusedProperty().addListener((observable, oldValue, newValue) -> {
			if (newValue) {
				setTextArea(0);
				setTextArea(1000000000000L);
			}
		});
		
		// Labels for units and tens are always set. A missing label key is not caught here, unlike
		// the description keys in setTextArea.
		unitLabel.setText(I18nUtils.getInstance().getLangRegisterInfo()
				.getReferenceString(register.getDisplayRegisterName().toLowerCase()+".multiPart.label"+".1"));
		
		tensLabel.setText(I18nUtils.getInstance().getLangRegisterInfo()
				.getReferenceString(register.getDisplayRegisterName().toLowerCase()+".multiPart.label"+".10"));
		if (length>2)
			hundredsLabel.setText(I18nUtils.getInstance().getLangRegisterInfo()
					.getReferenceString(register.getDisplayRegisterName().toLowerCase()+".multiPart.label"+".100"));
		if (length>3)
			thousandsLabel.setText(I18nUtils.getInstance().getLangRegisterInfo()
					.getReferenceString(register.getDisplayRegisterName().toLowerCase()+".multiPart.label"+".1000"));
		if (length>4)
			tenThousandsLabel.setText(I18nUtils.getInstance().getLangRegisterInfo()
					.getReferenceString(register.getDisplayRegisterName().toLowerCase()+".multiPart.label"+".10000"));
		if (length>5)
			hundredThousandsLabel.setText(I18nUtils.getInstance().getLangRegisterInfo()
					.getReferenceString(register.getDisplayRegisterName().toLowerCase()+".multiPart.label"+".100000"));
		if (length>6)
			millionsLabel.setText(I18nUtils.getInstance().getLangRegisterInfo()
					.getReferenceString(register.getDisplayRegisterName().toLowerCase()+".multiPart.label"+".1000000"));
		if (length>7)
			tenMillionsLabel.setText(I18nUtils.getInstance().getLangRegisterInfo()
					.getReferenceString(register.getDisplayRegisterName().toLowerCase()+".multiPart.label"+".10000000"));
		if (length>8)
			hundredMillionsLabel.setText(I18nUtils.getInstance().getLangRegisterInfo()
					.getReferenceString(register.getDisplayRegisterName().toLowerCase()+".multiPart.label"+".100000000"));
		if (length>9)
			billionsLabel.setText(I18nUtils.getInstance().getLangRegisterInfo()
					.getReferenceString(register.getDisplayRegisterName().toLowerCase()+".multiPart.label"+".1000000000"));
		if (length>10)
			tenBillionsLabel.setText(I18nUtils.getInstance().getLangRegisterInfo()
					.getReferenceString(register.getDisplayRegisterName().toLowerCase()+".multiPart.label"+".10000000000"));
		if (length>11)
			hundredBillionsLabel.setText(I18nUtils.getInstance().getLangRegisterInfo()
					.getReferenceString(register.getDisplayRegisterName().toLowerCase()+".multiPart.label"+".100000000000"));
		if (length>12)
			trillionsLabel.setText(I18nUtils.getInstance().getLangRegisterInfo()
					.getReferenceString(register.getDisplayRegisterName().toLowerCase()+".multiPart.label"+".1000000000000"));

		String entries;
		ObservableList<String> items;

		// Entries come from "<name>.multiPart.<weight>" as a semicolon-separated string, so
		// "0;1;2" yields three rows, and the row index picks the digit.
		entries = I18nUtils.getInstance().getLangRegisterInfo()
				.getReferenceString(register.getDisplayRegisterName().toLowerCase()+".multiPart"+".1");
		items = FXCollections.observableArrayList(entries.split(";"));
		unitDigit.setItems(items);
		// MULTI_PART splits the register value into decimal digits, every other editor into hex digits
		if(register.getPreferredEditor()==PreferredEditor.MULTI_PART) {
			// Selects the decimal digit at weight 1, shifted by start to get the row. For example,
			// value 4732 with start 0 selects row 2.
			unitDigit.getSelectionModel().select(register.getIntValue() % 10 - start);
		} else{
			// Selects the hex digit instead: value 42 gives 42 % 16 = 10, which is row 10 when
			// start is 0.
			unitDigit.getSelectionModel().select(register.getIntValue() % 16 - start);
		}

		entries = I18nUtils.getInstance().getLangRegisterInfo()
				.getReferenceString(register.getDisplayRegisterName().toLowerCase()+".multiPart"+".10");
		items = FXCollections.observableArrayList(entries.split(";"));
		tensDigit.setItems(items);
		if(register.getPreferredEditor()==PreferredEditor.MULTI_PART) {
			// Each higher position takes the remainder modulo the next weight and divides by its
			// own weight: 4732 % 100 / 10 = 3, and in hex 42 % 256 / 16 = 2.
			tensDigit.getSelectionModel().select(register.getIntValue() % 100 / 10 - start);
		} else{
			tensDigit.getSelectionModel().select(register.getIntValue() % 256 / 16 - start);
		}

		// Higher positions repeat the tens pattern, each guarded by length, so lists beyond it get
		// no items and no selection.
		if (length > 2) {
			entries = I18nUtils.getInstance().getLangRegisterInfo()
					.getReferenceString(register.getDisplayRegisterName().toLowerCase()+".multiPart"+".100");
			items = FXCollections.observableArrayList(entries.split(";"));
			hundredsDigit.setItems(items);
			if(register.getPreferredEditor()==PreferredEditor.MULTI_PART) {
				hundredsDigit.getSelectionModel().select(register.getIntValue() % 1000 / 100 - start);
			} else{
				hundredsDigit.getSelectionModel().select(register.getIntValue() % 4096 / 256 - start);
			}
		}

		if (length > 3) {
			entries = I18nUtils.getInstance().getLangRegisterInfo()
					.getReferenceString(register.getDisplayRegisterName().toLowerCase()+".multiPart"+".1000");
			items = FXCollections.observableArrayList(entries.split(";"));
			thousandsDigit.setItems(items);
			if(register.getPreferredEditor()==PreferredEditor.MULTI_PART) {
				thousandsDigit.getSelectionModel().select(register.getIntValue() % 10000 / 1000 - start);
			} else{
				thousandsDigit.getSelectionModel().select(register.getIntValue() % 65536 / 4096 - start);
			}
		}

		if (length > 4) {
			entries = I18nUtils.getInstance().getLangRegisterInfo()
					.getReferenceString(register.getDisplayRegisterName().toLowerCase()+".multiPart"+".10000");
			items = FXCollections.observableArrayList(entries.split(";"));
			tenThousandsDigit.setItems(items);
			if(register.getPreferredEditor()==PreferredEditor.MULTI_PART) {
				tenThousandsDigit.getSelectionModel().select(register.getIntValue() % 100000 / 10000 - start);
			} else{
				tenThousandsDigit.getSelectionModel().select(register.getIntValue() % 1048576 / 65536 - start);
			}
		}
		if (length > 5) {
			entries = I18nUtils.getInstance().getLangRegisterInfo()
					.getReferenceString(register.getDisplayRegisterName().toLowerCase()+".multiPart"+".100000");
			items = FXCollections.observableArrayList(entries.split(";"));
			hundredThousandsDigit.setItems(items);
			if(register.getPreferredEditor()==PreferredEditor.MULTI_PART) {
				hundredThousandsDigit.getSelectionModel().select(register.getIntValue() % 1000000 / 100000 - start);
			} else{
				hundredThousandsDigit.getSelectionModel().select(register.getIntValue() % 16777216 / 1048576 - start);
			}
		}
		if (length > 6) {
			entries = I18nUtils.getInstance().getLangRegisterInfo()
					.getReferenceString(register.getDisplayRegisterName().toLowerCase()+".multiPart"+".1000000");
			items = FXCollections.observableArrayList(entries.split(";"));
			millionsDigit.setItems(items);
			if(register.getPreferredEditor()==PreferredEditor.MULTI_PART) {
				millionsDigit.getSelectionModel().select(register.getIntValue() % 10000000 / 1000000 - start);
			} else{
				millionsDigit.getSelectionModel().select(register.getIntValue() % 268435456 / 16777216 - start);
			}
		}
		if (length > 7) {
			entries = I18nUtils.getInstance().getLangRegisterInfo()
					.getReferenceString(register.getDisplayRegisterName().toLowerCase()+".multiPart"+".10000000");
			items = FXCollections.observableArrayList(entries.split(";"));
			tenMillionsDigit.setItems(items);
			if(register.getPreferredEditor()==PreferredEditor.MULTI_PART) {
				tenMillionsDigit.getSelectionModel().select(register.getIntValue() % 100000000 / 10000000 - start);
			} else{
				// From here on the hex weights exceed the int range, so the moduli are long
				// literals and the result is cast back to int before start is subtracted.
				tenMillionsDigit.getSelectionModel().select((int) (register.getIntValue() % 4294967296L / 268435456) - start);
			}
		}
		if (length > 8) {
			entries = I18nUtils.getInstance().getLangRegisterInfo()
					.getReferenceString(register.getDisplayRegisterName().toLowerCase()+".multiPart"+".100000000");
			items = FXCollections.observableArrayList(entries.split(";"));
			hundredMillionsDigit.setItems(items);
			if(register.getPreferredEditor()==PreferredEditor.MULTI_PART) {
				hundredMillionsDigit.getSelectionModel().select(register.getIntValue() % 1000000000 / 100000000 - start);
			} else{
				hundredMillionsDigit.getSelectionModel().select((int) (register.getIntValue() % 68719476736L / 4294967296L) - start);
			}
		}
		if (length > 9) {
			entries = I18nUtils.getInstance().getLangRegisterInfo()
					.getReferenceString(register.getDisplayRegisterName().toLowerCase()+".multiPart"+".1000000000");
			items = FXCollections.observableArrayList(entries.split(";"));
			billionsDigit.setItems(items);
			if(register.getPreferredEditor()==PreferredEditor.MULTI_PART) {
				// Decimal weights from 10^10 upward also need long literals, so the decimal branch
				// casts to int as well.
				billionsDigit.getSelectionModel().select((int) (register.getIntValue() % 10000000000L / 1000000000) - start);
			} else{
				billionsDigit.getSelectionModel().select((int) (register.getIntValue() % 1099511627776L / 68719476736L) - start);
			}
		}
		if (length > 10) {
			entries = I18nUtils.getInstance().getLangRegisterInfo()
					.getReferenceString(register.getDisplayRegisterName().toLowerCase()+".multiPart"+".10000000000");
			items = FXCollections.observableArrayList(entries.split(";"));
			tenBillionsDigit.setItems(items);
			if(register.getPreferredEditor()==PreferredEditor.MULTI_PART) {
				tenBillionsDigit.getSelectionModel().select((int) (register.getIntValue() % 100000000000L / 10000000000L) - start);
			} else{
				tenBillionsDigit.getSelectionModel().select((int) (register.getIntValue() % 17592186044416L / 1099511627776L) - start);
			}
		}
		if (length > 11) {
			entries = I18nUtils.getInstance().getLangRegisterInfo()
					.getReferenceString(register.getDisplayRegisterName().toLowerCase()+".multiPart"+".100000000000");
			items = FXCollections.observableArrayList(entries.split(";"));
			hundredBillionsDigit.setItems(items);
			if(register.getPreferredEditor()==PreferredEditor.MULTI_PART) {
				hundredBillionsDigit.getSelectionModel().select((int) (register.getIntValue() % 1000000000000L / 100000000000L) - start);
			} else{
				hundredBillionsDigit.getSelectionModel().select((int) (register.getIntValue() % 281474976710656L / 17592186044416L) - start);
			}
		}
		if (length > 12) {
			entries = I18nUtils.getInstance().getLangRegisterInfo()
					.getReferenceString(register.getDisplayRegisterName().toLowerCase()+".multiPart"+".1000000000000");
			items = FXCollections.observableArrayList(entries.split(";"));
			trillionsDigit.setItems(items);
			if(register.getPreferredEditor()==PreferredEditor.MULTI_PART) {
				trillionsDigit.getSelectionModel().select((int) (register.getIntValue() % 10000000000000L / 1000000000000L) - start);
			} else{
				trillionsDigit.getSelectionModel().select((int) (register.getIntValue() % 4503599627370496L / 281474976710656L) - start);
			}
		}
		// BYTE_MULTI_PART: one bit per digit list, as handleOk weighs them (1, 2, 4, ...)
		if (register.getPreferredEditor() == PreferredEditor.BYTE_MULTI_PART) {
			// Lists are ordered from bit 0 upward. trillionsDigit is left out, so at most twelve
			// bits are shown even when length is 13.
			ListView<?>[] digits = {unitDigit, tensDigit, hundredsDigit, thousandsDigit, tenThousandsDigit, hundredThousandsDigit,
					millionsDigit, tenMillionsDigit, hundredMillionsDigit, billionsDigit, tenBillionsDigit, hundredBillionsDigit};
			// Runs after the hex selection above and overwrites it for the first min(length, 12)
			// lists. Because >> binds tighter than &, each list gets bit i. Value 5 (binary 101)
			// with start 0 selects rows 1, 0 and 1 in units, tens and hundreds.
			for (int i = 0; i < Math.min(length, digits.length); i++) digits[i].getSelectionModel().select((register.getIntValue() >> i & 1) - start);
		}
	}

	/**
	 * Shows the description for one decimal weight from "<name>.multiPart.description.<weight>",
	 * or clears it for 0. Any other value clears the text and throws IllegalArgumentException, and
	 * a missing description key just leaves the area empty.
	 */
	private void setTextArea(final int value) {
		// 0 clears the description
		if (value == 0) {
			description.setText("");
			return;
		}
		// This overload accepts the weights 1 through 10^9, the powers of ten that fit in an int;
		// larger weights go through the long overload.
		switch (value) {
		case 1:
		case 10:
		case 100:
		case 1000:
		case 10000:
		case 100000:
		case 1000000:
		case 10000000:
		case 100000000:
		case 1000000000:
			break;
		default:
			description.setText("");
			throw new IllegalArgumentException(
					"Must be called with one of these: 0, 1, 10, 100, 1000 , .....\nnot with: " + value);
		}
		try {
			description.setText(I18nUtils.getInstance().getLangRegisterInfo()
					.getReferenceString(register.getDisplayRegisterName().toLowerCase()+".multiPart"+".description." + value));
		} catch (MissingResourceException e) {
			description.setText("");
		}
	}

	/**
	 * Does the same lookup as the int overload, but for weights up to 10^12. The value is appended
	 * in decimal, so keys look like those of the int version, such as
	 * "<name>.multiPart.description.10000000000".
	 */
	private void setTextArea(final long value) {
		// 0 clears the description
		if (value == 0) {
			description.setText("");
			return;
		}
		if (value != 1L && value != 10L && value != 100L && value != 1000L && value != 10000L && value != 100000L
				&& value != 1000000L && value != 10000000L && value != 100000000L && value != 1000000000L
				&& value != 10000000000L && value != 100000000000L && value != 1000000000000L) {
			description.setText("");
			throw new IllegalArgumentException(
					"Must be called with one of these: 0, 1, 10, 100, 1000 , .....\nnot with: " + value);
		}
		try {
			description.setText(I18nUtils.getInstance().getLangRegisterInfo()
					.getReferenceString(register.getDisplayRegisterName().toLowerCase()+".multiPart"+".description." + value));
		} catch (MissingResourceException e) {
			description.setText("");
		}
	}

	@Override
	protected void handleOk() {
		// Rebuilds the register value from the selected rows: each row index plus start is a
		// digit, which is multiplied by its position weight and summed. When a list has no
		// selection, its index is -1, so its digit becomes start - 1.
		if(register.getPreferredEditor() == PreferredEditor.HEX_MULTI_PART) {
			// The hex editor assigns rather than adds at units, then applies weights 16^1 to 16^4
			// for up to five lists. For example, rows 10 and 2 give 10 + 2*16 = 42.
			newRegisterValue = unitDigit.getSelectionModel().getSelectedIndex() + start;
			newRegisterValue += (tensDigit.getSelectionModel().getSelectedIndex() + start)*((int)Math.pow(16, 1));
			if(length > 2) newRegisterValue += (hundredsDigit.getSelectionModel().getSelectedIndex() + start)*((int)Math.pow(16, 2));
			if(length > 3) newRegisterValue += (thousandsDigit.getSelectionModel().getSelectedIndex() + start)*((int)Math.pow(16, 3));
			if(length > 4) newRegisterValue += (tenThousandsDigit.getSelectionModel().getSelectedIndex() + start)*((int)Math.pow(16, 4));
		} else if(register.getPreferredEditor() == PreferredEditor.BYTE_MULTI_PART) {
			// The bit editor weights the lists 1, 2, 4 and so on up to 2048 for up to twelve
			// lists, adding onto newRegisterValue as it stands when handleOk starts. Rows 1, 0 and
			// 1 with start 0 add 5.
			newRegisterValue += (unitDigit.getSelectionModel().getSelectedIndex() + start)*1;
			newRegisterValue += (tensDigit.getSelectionModel().getSelectedIndex() + start)*2;
			if(length > 2) newRegisterValue += (hundredsDigit.getSelectionModel().getSelectedIndex() + start)*4;
			if(length > 3) newRegisterValue += (thousandsDigit.getSelectionModel().getSelectedIndex() + start)*8;
			if(length > 4) newRegisterValue += (tenThousandsDigit.getSelectionModel().getSelectedIndex() + start)*16;
			if(length > 5) newRegisterValue += (hundredThousandsDigit.getSelectionModel().getSelectedIndex() + start)*32;
			if(length > 6) newRegisterValue += (millionsDigit.getSelectionModel().getSelectedIndex() + start)*64;
			if(length > 7) newRegisterValue += (tenMillionsDigit.getSelectionModel().getSelectedIndex() + start)*128;
			if(length > 8) newRegisterValue += (hundredMillionsDigit.getSelectionModel().getSelectedIndex() + start)*256;
			if(length > 9) newRegisterValue += (billionsDigit.getSelectionModel().getSelectedIndex() + start)*512;
			if(length > 10) newRegisterValue += (tenBillionsDigit.getSelectionModel().getSelectedIndex() + start)*1024;
			if(length > 11) newRegisterValue += (hundredBillionsDigit.getSelectionModel().getSelectedIndex() + start)*2048;
			
		} else if(register.getPreferredEditor() == PreferredEditor.ST600_MULTI_PART) {
			// Uses a weight of 16 per position for up to four lists, again added onto the current
			// newRegisterValue. Rows 3 and 1 add 3 + 16 = 19.
			newRegisterValue += unitDigit.getSelectionModel().getSelectedIndex() + start;
			newRegisterValue += (tensDigit.getSelectionModel().getSelectedIndex() + start)*16;
			if(length > 2) newRegisterValue += (hundredsDigit.getSelectionModel().getSelectedIndex() + start)*256;
			if(length > 3) newRegisterValue += (thousandsDigit.getSelectionModel().getSelectedIndex() + start)*4096;
		} else if(register.getPreferredEditor() != PreferredEditor.ST300_MULTI_PART) {
				// decimal digits for every other editor except ST300_MULTI_PART
				newRegisterValue = unitDigit.getSelectionModel().getSelectedIndex() + start;
				// Decimal weights 10^1 to 10^4 cover at most five lists, so positions above
				// tenThousands are not read here even when length is larger. Rows 4, 3, 7 and 2
				// from units up give 4732.
				newRegisterValue += (tensDigit.getSelectionModel().getSelectedIndex() + start)*((int)Math.pow(10, 1));
				if(length > 2) newRegisterValue += (hundredsDigit.getSelectionModel().getSelectedIndex() + start)*((int)Math.pow(10, 2));
				if(length > 3) newRegisterValue += (thousandsDigit.getSelectionModel().getSelectedIndex() + start)*((int)Math.pow(10, 3));
				if(length > 4) newRegisterValue += (tenThousandsDigit.getSelectionModel().getSelectedIndex() + start)*((int)Math.pow(10, 4));
		}
		// Runs for every editor, including ST300_MULTI_PART, for which no branch above changes
		// newRegisterValue.
		super.handleOk();
	}
	
}
