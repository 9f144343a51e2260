package com.telvelix.swing;

import javax.swing.DefaultComboBoxModel;

/**
 * Combo box model filled with addElement.
 */
public class ComboBoxModel<E> extends DefaultComboBoxModel<E> {
}
