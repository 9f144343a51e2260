/*
 * Shows a JSON string in an editable text area and lets the user send it or cancel. Send refuses
 * empty text; otherwise it marks the dialog as an upload, clears the canceled flag and disposes
 * it. Cancel sets the canceled flag and disposes it. After the dialog closes, callers read
 * isUploadJsonTrue or the canceled state to learn the choice, and getUpdateJsonString for the
 * edited text. getJsonString keeps the string as it was passed in.
 */
package com.ixbedex.salesforce.sync;

import com.telvelix.Messages;
import com.telvelix.swing.PosButton;
import com.telvelix.swing.PosUIManager;
import com.telvelix.ui.TitlePanel;
import com.telvelix.ui.dialog.POSDialog;
import com.telvelix.ui.dialog.POSMessageDialog;
import com.telvelix.util.POSUtil;
import com.telvelix.versioning.VersionInfo;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang.StringUtils;

public class SFJsonInfoDisplayDialog extends POSDialog {

  private String jsonString;
  private JTextArea taJson;
  /**
   * Set to true only by the Send button, after the non-empty check; it stays false when the dialog
   * is canceled.
   */
  private boolean uploadJsonTrue;

  public SFJsonInfoDisplayDialog(String jsonString) {
    this.jsonString = jsonString;
    // initComponents must run first because it creates the text area that initData writes into.
    initComponents();
    initData();
  }

  private void initData() {
    taJson.setText(jsonString);
  }

  private void initComponents() {
    setTitle(VersionInfo.getAppName());
    setSize(PosUIManager.getSize(500, 500));
    setLayout(new BorderLayout());

    TitlePanel titlePanel = new TitlePanel();
    titlePanel.setTitle(Messages.getString("SFJsonInfoDisplayDialog.0")); //$NON-NLS-1$

    final JPanel centerPanel = new JPanel(new BorderLayout(5, 5));
    taJson = new JTextArea();
    centerPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
    centerPanel.add(new JScrollPane(taJson));

    JPanel buttonPanel = new JPanel(new MigLayout("center"));
    PosButton btnSend = new PosButton(Messages.getString("SFJsonInfoDisplayDialog.2")); //$NON-NLS-1$
    PosButton btnCancel = new PosButton(Messages.getString("SFJsonInfoDisplayDialog.3")); //$NON-NLS-1$

    btnSend.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Reads the text as the user left it, not the constructor's string, so clearing the area
        // shows the error and keeps the dialog open.
        String jsonString = taJson.getText();
        if (StringUtils.isEmpty(jsonString)) {
          POSMessageDialog.showError(POSUtil.getFocusedWindow(), Messages.getString("SFJsonInfoDisplayDialog.4")); //$NON-NLS-1$
          return;
        }
        uploadJsonTrue = true;
        setCanceled(false);
        dispose();
      }
    });
   

    btnCancel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        setCanceled(true);
        dispose();
      }
    });

    buttonPanel.add(btnSend);
    buttonPanel.add(btnCancel);

    add(titlePanel, BorderLayout.NORTH);
    add(centerPanel);
    add(buttonPanel, BorderLayout.SOUTH);
  }

  /**
   * Returns the string from the constructor or from setJsonString, not the user's edits.
   */
  public String getJsonString() {
    return jsonString;
  }
  
  public String getUpdateJsonString() {
	    return taJson.getText();
	  }

  public void setJsonString(String jsonString) {
    this.jsonString = jsonString;
    taJson.setText(jsonString);
  }

  public boolean isUploadJsonTrue() {
    return uploadJsonTrue;
  }

  public void setUploadJsonTrue(boolean uploadJsonTrue) {
    this.uploadJsonTrue = uploadJsonTrue;
  }

}
