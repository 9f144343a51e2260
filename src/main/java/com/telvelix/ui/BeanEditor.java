package com.telvelix.ui;

import javax.swing.JPanel;

/**
 * A form that edits one bean; BeanEditorDialog shows it with OK and CANCEL, and OK calls save().
 */
public abstract class BeanEditor<E> extends JPanel {
	private E bean;

	public void setBean(E bean) {
		this.bean = bean;
	}

	public E getBean() {
		return bean;
	}

	public abstract void updateView();

	public abstract boolean updateModel();

	/**
	 * False keeps BeanEditorDialog open. A thrown exception is shown as an error and also keeps it
	 * open.
	 */
	public abstract boolean save();

	public abstract String getDisplayText();
}
