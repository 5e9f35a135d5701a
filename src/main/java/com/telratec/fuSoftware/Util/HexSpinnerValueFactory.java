package com.telratec.fuSoftware.Util;

import java.util.Comparator;
import java.util.List;

import javafx.scene.control.SpinnerValueFactory;

/**
 * The value is held as a lowercase hex string without a prefix, and each step parses it back with
 * radix 16.
 */
public class HexSpinnerValueFactory extends SpinnerValueFactory<String> {

  private int minValue;
  private int maxValue;

  private List<Integer> values;

  /**
   * Constructs a new HexSpinnerValueFactory with the given minimum, maximum
   * and initial values.
   *
   * @param minValue the minimum allowed int value for the Spinner
   * @param maxValue the maximum allowed int value for the Spinner
   * @param initialValue the value to be shown initially in the Spinner
   */
  public HexSpinnerValueFactory(int minValue, int maxValue, int initialValue) {
    this.minValue = minValue;
    this.maxValue = maxValue;

    // The initial value is not clamped to the range.
    setValue(Integer.toHexString(initialValue));
  }

  /**
   * Constructs a new HexSpinnerValueFactory with the given initial values
   * that does not <strong>check</strong> if the values are of a valid value
   * meaning, if it's element of validValues.
   *
   * @param validValues a list of values that are allowed for the Spinner
   * @param initialValue the value to be shown initially in the Spinner
   */
  public HexSpinnerValueFactory(List<Integer> validValues, int initialValue) {
    assert validValues != null;
    assert !validValues.isEmpty();

    // This sorts the caller's list in place. The first and last entries then give min and max.
    validValues.sort(Comparator.naturalOrder());
    this.minValue = validValues.get(0);
    this.maxValue = validValues.get(validValues.size() - 1);
    this.values = validValues;

    setValue(Integer.toHexString(initialValue));
  }

  /** {@inheritDoc} */
  @Override
  public void decrement(int steps) {
    if(this.values == null) {
      // Range mode stops at minValue and does not wrap.
      for (int i = 0; minValue < Integer.parseInt(getValue(), 16) && i < steps; i++) {
        setValue(Integer.toHexString(Integer.parseInt(getValue(), 16) - 1));
      }
    } else {
      for(int i = 0; i < steps; i++){
        int value = Integer.parseInt(getValue(), 16);
        try{
        // List mode wraps from the first entry to the last. A value not in the list gives index
        // -2, which also jumps to the last entry.
        setValue(Integer.toHexString(values.get(values.indexOf(value) - 1)));
        //if current value is first element continue at last element
      } catch (IndexOutOfBoundsException e) {
          setValue(Integer.toHexString(values.get(values.size()-1)));
      }
      }
    }
  }

  /** {@inheritDoc} */
  @Override
  public void increment(int steps) {
    if(this.values == null) {
      // Range mode stops at maxValue and does not wrap.
      for (int i = 0; Integer.parseInt(getValue(), 16) < maxValue && i < steps; i++) {
        setValue(Integer.toHexString(Integer.parseInt(getValue(), 16) + 1));
      }
    } else {
      for(int i = 0; i < steps; i++){
        int value = Integer.parseInt(getValue(), 16);
        try{
          // List mode wraps from the last entry to the first. A value not in the list gives index
          // 0, the first entry.
          setValue(Integer.toHexString(values.get(values.indexOf(value) + 1)));
          //if current value is last element start at first element again
        } catch (IndexOutOfBoundsException e) {
          setValue(Integer.toHexString(values.get(0)));
        }
      }
    }
  }
}
