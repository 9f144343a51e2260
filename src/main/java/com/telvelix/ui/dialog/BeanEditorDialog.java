package com.telvelix.ui.dialog;

import java.awt.Window;

import com.telvelix.ui.BeanEditor;
import com.telvelix.util.POSUtil;

/**
 * Shows a bean editor with OK and CANCEL. OK saves through the editor and closes only when the
 * save succeeds.
 */
public class BeanEditorDialog extends OkCancelOptionDialog {
	private final BeanEditor<?> editor;

	public BeanEditorDialog(BeanEditor<?> editor) {
		this(POSUtil.getFocusedWindow(), editor);
	}

	public BeanEditorDialog(Window parent, BeanEditor<?> editor) {
		this(parent, editor, true);
	}

	public BeanEditorDialog(Window parent, BeanEditor<?> editor, boolean modal) {
		// The display text serves as both window title and caption.
		super(parent, editor.getDisplayText(), modal);
		this.editor = editor;
		setCaption(editor.getDisplayText());
		getContentPanel().add(editor);
	}

	@Override
	public void doOk() {
		try {
			// When save returns false the dialog stays open for corrections.
			if (editor.save()) {
				// Marked not canceled before disposing, so a caller checking after the modal
				// dialog returns sees OK.
				setCanceled(false);
				dispose();
			}
		} catch (Exception e) {
			// Errors are shown and the dialog stays open.
			POSMessageDialog.showError(this, e.getMessage(), e);
		}
	}
}
