/*
 * Declares the user-facing operations that application code calls: message, warning and error
 * dialogs, yes/no questions, file and directory choosers, and wait or default cursors.
 * DialogResponse turns the integer answer of a JOptionPane dialog back into a named result, so
 * callers never handle the raw option constants.
 */
package com.dorlera.core.ui.controller;

import java.awt.Component;
import java.io.File;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileView;

public interface UserInterfaceController {
  /**
   * Each constant pairs a label with the JOptionPane value it stands for: ACCEPT holds YES_OPTION
   * (0), NO holds NO_OPTION (1) and CANCEL holds CANCEL_OPTION (2).
   */
  public enum DialogResponse {
    ACCEPT ("ACCEPT", JOptionPane.YES_OPTION), CANCEL ("CANCEL", JOptionPane.CANCEL_OPTION),
    NO ("NO", JOptionPane.NO_OPTION);
    
    private DialogResponse(String name, Integer id) {
      if (id == null) throw new IllegalArgumentException("Null: id");
      if (name == null) throw new IllegalArgumentException("Null: name");
      this.name = name;
      this.id = id;
    }
    
    /**
     * Searches the constants in order and compares with equals. A null id, or any value with no
     * constant, such as CLOSED_OPTION (-1), throws IllegalArgumentException, so callers must map a
     * closed window to another option first.
     */
    public static DialogResponse fromID(Integer id) {
      for (DialogResponse r : values()) {
        if (r.id.equals(id)) return r;
      }
      
      throw new IllegalArgumentException("Unrecognized response");
    }
    
    @Override
    public String toString() {
      // Gives the constant name followed by its label, for example "ACCEPT Response:ACCEPT".
      return super.toString() + " Response:" + name;
    }
    
    private final Integer id;
    private final String name;
  }
  
  public void displayException(Throwable t);
  public void displayHyperlink(HyperLink hyperlink) throws Exception;
  public void displayComponent(String title, JComponent c, int messageType);
  public void displayMessage(String message);
  public void displayWarning(String message);
  public DialogResponse displayYesNoDialog(String message);
  public DialogResponse displayYesNoCancelDialog(String message);
  public FileFilter getLastSelectedFileFilter();
  
  public File selectDirectory(File initialPath, String dialogTitle, String approveButtonLabel);
  public File selectFile(File initialPath, FileFilter fileFilter, boolean mustExist, String dialogTitle, String approveButtonLabel, boolean chkReadOnly, FileView fileView);
  public File selectFile(File initialPath, FileFilter[] fileFilters, boolean mustExist, String dialogTitle, String approveButtonLabel, boolean chkReadOnly, FileView fileView);
  public File[] selectFiles(File initialPath, FileFilter fileFilter, boolean mustExist, String dialogTitle, String approveButtonLabel, FileView fileView);
  public File[] selectFilesOrDirectories(File initialPath, final FileFilter fileFilter, boolean mustExist, String dialogTitle, String approveButtonLabel, boolean acceptAllFileFiltersUsed);
  public File[] selectFilesOrDirectories(File initialPath, final FileFilter[] fileFilters, boolean mustExist, String dialogTitle, String approveButtonLabel, boolean acceptAllFileFiltersUsed, Component parent);
  
  public void showDefaultCursor();
  public void showWaitCursor();  
}
