/*
 * Modal dialog in which the user types, loads or saves a Groovy filter script and applies it to
 * the archi model. Apply passes the editor text to an ExtractionGroovyManager. The dialog closes
 * only when the filter returns a list, and that list stays available through getFilteredNodes.
 * Import and export move the editor text to and from a file chosen by the user, and the chosen
 * path is remembered in Settings.
 */
package jeeb.lib.sketch.extraction;

import groovy.ui.ConsoleTextEditor;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import jeeb.lib.sketch.archi.kernel.ArchiModel;
import jeeb.lib.structure.ArchiNode;
import jeeb.lib.util.AmapDialog;
import jeeb.lib.util.LinePanel;
import jeeb.lib.util.Log;
import jeeb.lib.util.MessageDialog;
import jeeb.lib.util.Settings;
import jeeb.lib.util.Translator;
import jeeb.xplo.gui.MainFrame;

public class ExtractionScriptDialog_Old extends AmapDialog implements ActionListener {

    ConsoleTextEditor scriptArea;
    ExtractionGroovyManager scriptManager;
    JButton apply, cancel, save, load;
    
        /**
         * Null until a successful apply, and still null after cancel, so callers must check it
         * before use.
         */
        private  ArrayList<ArchiNode> filteredNodes;

    /**
     * Because the dialog is modal, setVisible(true) blocks the constructor until the dialog is
     * disposed. The caller can therefore read getFilteredNodes right after construction.
     */
    public ExtractionScriptDialog_Old(ArchiModel model, TableExtractionView table) {
        super(MainFrame.getInstance());
        scriptManager = new ExtractionGroovyManager(model, table);
        createUI();
        setModal(true);
        setVisible(true);
    }

    /**
     * Lays out the script editor in the centre, apply and cancel on the right of the bottom bar,
     * and export and import on its left.
     */
    private void createUI() {
        setLayout(new BorderLayout());
        LinePanel script = new LinePanel(Translator.swap("ExtractionView.sourceScript"));
        scriptArea = new ConsoleTextEditor();
        script.add(scriptArea);
        script.addStrut0();

        this.add(scriptArea, BorderLayout.CENTER);

        JPanel pButton = new JPanel(new BorderLayout());
        JPanel pControl = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        apply = new JButton(Translator.swap("Shared.apply"));
        cancel = new JButton(Translator.swap("Shared.cancel"));
        apply.addActionListener(this);
        cancel.addActionListener(this);
        pControl.add(apply);
        pControl.add(cancel);

        JPanel pIO = new JPanel(new FlowLayout(FlowLayout.LEFT));
        save = new JButton(Translator.swap("Shared.export"));
        load = new JButton(Translator.swap("Shared.import"));

        save.addActionListener(this);
        load.addActionListener(this);

        pIO.add(save);
        pIO.add(load);

        pButton.add(pControl, BorderLayout.EAST);
        pButton.add(pIO, BorderLayout.WEST);

        add(pButton, BorderLayout.SOUTH);
        setPreferredSize(new Dimension(600, 300));
        pack();

    } //end of createUI

    @Override
    public void actionPerformed(ActionEvent e) {

        // The four buttons share this listener, so the event source picks the action.
        if (e.getSource().equals(cancel)) {
            dispose();
        } else if (e.getSource().equals(apply)) {
            filter();
        }else if (e.getSource().equals(load)) {
            this.loadScript();

        } else if (e.getSource().equals(save)) {
             this.saveScript();
        }


    }
    public ArrayList<ArchiNode> getFilteredNodes(){
        return filteredNodes;
    }
    /**
     * A null result means the manager could not load or run the script and has already warned the
     * user, so the dialog stays open for editing. Any list, even an empty one, marks the dialog
     * valid and closes it.
     */
    private void filter(){
        filteredNodes = scriptManager.runFilterScripts(
                scriptArea.getTextEditor().getText());
        
              if (filteredNodes != null) {
                        setValidDialog(true);
                        this.dispose();
                }
    }


/**
     * save the script typed by user
     */
    private void saveScript () {

        JFileChooser       chooser;
        // The starting folder is read from the same key that loadScript writes.
        String lastDirectory = Settings.getProperty ("jeeb.xplo.extraction.path","");

        chooser = new JFileChooser (lastDirectory);
        int returnVal=chooser.showSaveDialog (this);
        if (returnVal == JFileChooser.APPROVE_OPTION) {

            // set last value for next file export
            Settings.setProperty("jeeb.xplo.export.path", chooser.getSelectedFile().toString());
            File file = chooser.getSelectedFile();


            // Asks for confirmation only when the chosen file already exists; a new file is
            // written straight away.
            if (file.exists ()){

                int response = JOptionPane.showConfirmDialog (null,
                    Translator.swap ("Shared.fileExistsPleaseConfirmOverwrite"),
                    Translator.swap ("Shared.AlreadyExist"),
                    JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);

                // Anything but OK aborts, including closing the confirmation window
                // (CLOSED_OPTION), so the file is overwritten only on explicit consent.
                if (response!=JOptionPane.OK_OPTION)
                    return;

            }
             FileWriter out = null;
       
       
       try {
           // The whole editor text is written as one string, with no change to line endings.
           out = new FileWriter (file);
           out.write(scriptArea.getTextEditor().getText());
          out.close();
       } catch (IOException ex) {
           Log.println (Log.ERROR, "ExtractionView.exportData ()",
                     "Exception", ex);
           MessageDialog.print (this,
                                Translator.swap ("ExtractionView.CannotExportData"),
                                ex);
            
       }
            
           // remember last directory
           Settings.setProperty ("jeeb.xplo.export.path", file.toString());
        }

    }

      /**
     * Load a script from a file into the editor
     */
    private void loadScript () {

        String             filename = "";
        JFileChooser       chooser  = null;

        // The chooser opens at the last path stored under this key, or at the default location
        // when the key has no value.
        String defaultPath = Settings.getProperty ("jeeb.xplo.extraction.path", "");

        try {
            chooser = new JFileChooser (defaultPath);
        } catch (Exception e) {
            Log.println (Log.ERROR, "ExtractionView.importData ()",
                    "Exception while opening JFileChooser", e);

            return;
        }
        int returnVal=chooser.showOpenDialog(this);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            // remember last dir used
            filename=chooser.getSelectedFile ().toString ();
            // Stores the full file path, not only its folder, for the next load or save.
            Settings.setProperty ("jeeb.xplo.extraction.path", filename);
            try {
                FileReader in=new FileReader(chooser.getSelectedFile ());
                 String scriptText="";
               BufferedReader buffReader = new BufferedReader(in) ;
               try {
               // readLine drops line terminators and each line is rejoined with a newline. A file
               // with CRLF endings is therefore loaded with LF only, and the text always ends with
               // a newline.
               String tempLine = buffReader.readLine();
                        while (tempLine != null){

                          scriptText+= (tempLine+"\n");
                            tempLine = buffReader.readLine();
                        } 
               } finally {
                   buffReader.close();
               }
                        scriptArea.getTextEditor().setText(scriptText);
                        scriptArea.revalidate();
            } catch (FileNotFoundException e){
            Log.println (Log.ERROR, "ExtractionView.importData ()",
                     "Exception while opening JFileChooser", e);

            MessageDialog.print (this,
                                 Translator.swap ("ExtractionView.CannotReadData"),
                                 e);
                    
        } catch (IOException e){
          Log.println (Log.ERROR, "ExtractionView.importData ()",
                    "Exception while opening JFileChooser", e);

            MessageDialog.print (this,
                    Translator.swap ("ExtractionView.CannotReadData"),
                    e);
        
        
        }

        }
    }


}//end of class
