/*
 * A non-modal dialog that shows images in a JTabbedPane, with each image in its own tab as an
 * ImageView inside a JScrollPane, and Close and pack buttons along the bottom. Images come in as
 * single BufferedImages, which are named by the caller or numbered from the tab count, as lists,
 * as ready-made ImageView objects, or through the listener callback somethingHappened, which casts
 * its parameter to ImageView. Every add selects the newest tab. The list and view paths then
 * refresh the tab UI and pack the dialog to fit. Construction builds the UI and shows the dialog,
 * so tabbedPane exists before any add method runs.
 */
package jeeb.workspace.archimede.util;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

import jeeb.lib.util.AmapDialog;
import jeeb.lib.util.ColumnPanel;
import jeeb.lib.util.LinePanel;
import jeeb.lib.util.ListenedTo;

public class ImageTabbedView extends AmapDialog
    implements ActionListener, jeeb.lib.util.Listener {

    /**
     * Holds one tab per added image; each tab's component is the JScrollPane that wraps the view.
     */
    private JTabbedPane tabbedPane;
    LinePanel controlPanel;
    JButton rePack=new JButton("pack");
    JButton close=new JButton("Close");
    boolean noImage=true;

    /**
     * Both constructors pass the owner to AmapDialog and then run init, so the dialog appears as
     * soon as it is built.
     */
    public ImageTabbedView(JFrame f)
        throws IOException {

        super(f);
        init();
        
    }

    public ImageTabbedView(JDialog d)
        throws IOException {

        super(d);
        init();
    }

    /**
     * The UI must be built before the dialog is shown; the dialog is then marked non-modal, so
     * callers keep running while it is open.
     */
    private void init()
        throws IOException {

        createUI ();
        setVisible(true);
        setModal(false);
    }

    public void createUI ()
        throws IOException  {
        
        setLayout(new BorderLayout());

        tabbedPane = new JTabbedPane();
        // With the scroll policy, tabs stay on a single row and get scroll arrows once there are
        // too many to fit.
        tabbedPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);

        setVisible(true);

        add (tabbedPane, BorderLayout.CENTER);

        controlPanel=new LinePanel();
        controlPanel.addGlue();
        controlPanel.add(close);
        rePack.setPreferredSize(new Dimension(20, 20));
        controlPanel.add(rePack);
        
        add(controlPanel, BorderLayout.SOUTH);
        // Both buttons share this object as their listener, and actionPerformed tells them apart
        // by event source.
        close.addActionListener(this);
        rePack.addActionListener(this);
    }

    /**
     * The tab is named after the next position: with 2 tabs present, getComponentCount returns 2
     * and the new tab is titled "3", because each tab adds exactly one JScrollPane child.
     */
    public void addImage (BufferedImage img) {
        setVisible(true);
        int count=tabbedPane.getComponentCount();
        addImage(img, String.valueOf(count+1));
    }

     public void addImage(BufferedImage img, String name) {
        
        // A null image is ignored and no tab is added; the ImageView constructor would otherwise
        // read the width of a null image.
        if (img != null) {
            
            // The selection is cleared, then the new tab is added and selected explicitly, so the
            // newest image is the one shown.
            tabbedPane.setSelectedIndex(-1); 
            ImageView view = new ImageView(img, name);
            JScrollPane scroll = new JScrollPane(view);
            
            tabbedPane.addTab(name, scroll);

            tabbedPane.updateUI();
            tabbedPane.setSelectedComponent(scroll);

        }
    }

    public void removeImage (){

        // The selected tab is removed. With no tab selected the index is -1 and
        // nothing is removed.
        int index=tabbedPane.getSelectedIndex();
        if (index >= 0) tabbedPane.remove(index);
        
    }

    /**
     * Titles are numbered from 1 within this list only, not after the existing tabs, so two calls
     * give duplicate titles "1", "2", and so on. A null element is not skipped, because
     * ImageView(BufferedImage) reads its width. The refresh and pack happen once, after the loop.
     */
    public void addImages (List<BufferedImage> imgs) {

        int index=0;
        for (BufferedImage img: imgs) {

            tabbedPane.setSelectedIndex(-1); 
            ImageView view = new ImageView (img);
            index++;
            JScrollPane scroll = new JScrollPane(view);
            tabbedPane.addTab(String.valueOf(index), scroll);
            tabbedPane.setSelectedComponent(scroll);
            
        }
        tabbedPane.updateUI();
        
        pack(); 
    }

    /**
     * The tab title comes from view.getName(), which returns "no name" when the view was built
     * without a name.
     */
    public void addImageView (ImageView view) {

        JScrollPane scroll = new JScrollPane(view);
        tabbedPane.addTab(view.getName(), scroll);
        tabbedPane.setSelectedComponent(scroll);
        tabbedPane.updateUI();
        pack(); 
    }

    /**
     * Each view is selected as it is added, so the last view in the list ends up shown; there is
     * one refresh and one pack for the whole list.
     */
    public void addImagesViews (List<ImageView> views) {

        for (ImageView view: views) {

            JScrollPane scroll = new JScrollPane(view);
            tabbedPane.addTab(view.getName(), scroll);
            tabbedPane.setSelectedComponent(scroll);
        }
        tabbedPane.updateUI();
        
        pack(); 
    }

    /**
     * Close hands control to AmapDialog through setValidDialog(false); pack refreshes the tabs and
     * resizes the dialog to the content added so far.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource().equals(close)){
            setValidDialog(false);
        } else if (e.getSource().equals(rePack)) {
            tabbedPane.updateUI();
            pack();
        }
    }

    /**
     * Shows the dialog again and resizes it to fit the current tabs.
     */
    public void view () {
        
        setVisible(true);
        tabbedPane.updateUI();
        pack();
        
    }
    
    /**
     * Demo: a frame with Add and Remove buttons drives a tabbed dialog owned by a JDialog of that
     * frame, and a few image files are loaded into it at startup. A failed read only prints its
     * stack trace.
     */
    public static void main(String[] args) {

        EventQueue.invokeLater(new Runnable() {
                ImageTabbedView ivt;
                JButton add=new JButton("Add");
                JButton remove=new JButton("Remove");
                // Each button gets its own instance of this listener, and both instances dispatch
                // by event source.
                class Listener implements ActionListener{
                    public void actionPerformed(ActionEvent evt){
                        if (evt.getSource().equals(add)){
                            addImage();
                        } else if (evt.getSource().equals(remove)){
                            ivt.removeImage();
                        }
                    }
                }
                public void addImage(){


                    BufferedImage img=null;
                    try {

                        img = ImageIO.read(new File("D:/Mes Donnees/Simuls/Images/carre2_trace_t1_0.bmp"));
                    } catch (IOException e) {

                        e.printStackTrace();
                    }
                    
                    ImageView view = new ImageView(img, "4youngs");
                
                    ivt.addImageView(view);
                }
                public void run () {
                    
                    JFrame frame = new JFrame("imageTabbed");
                    frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                    frame.setVisible(true);
                    ColumnPanel cp=new ColumnPanel();
                    JMenuItem mmrUI = new JMenuItem("MMR",
                                          new ImageIcon("D:/Mes Donnees/Simuls/icons/mir.gif", "lidar"));
                    cp.add(mmrUI);
                    cp.add(add);
                    cp.add(remove);
                    add.addActionListener(new Listener());
                    remove.addActionListener(new Listener());

                    frame.setSize(200,250);
                    frame.add(cp);
                    JFrame.setDefaultLookAndFeelDecorated(true);
                    frame.pack();

                    JDialog dialog= new JDialog (frame);

                    try {

                        ivt = new ImageTabbedView (dialog);
                    } catch (IOException e1) {

                        e1.printStackTrace();

                    }
                    ivt.setTitle("tabbbbbed");

                    BufferedImage img=null;
                    try {

                        img = ImageIO.read(new File("D:/Mes Donnees/Simuls/Images/carre_mir24.bmp"));
                    } catch (IOException e) {

                        e.printStackTrace();
                    }

                    ivt.addImage(img, "carre");

                    try {

                        img = ImageIO.read(new File("D:/Mes Donnees/Simuls/Images/eucalyptus_mir0.bmp"));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    ImageView view;
                    // The image is wrapped only when not null, since ImageIO.read returns null
                    // when no registered reader recognises the file.
                    if (img != null) {
                        view = new ImageView(img, "euca");
                
                        ivt.addImageView(view);
                    }

                    try {
                        img = ImageIO.read(new File("D:/Mes Donnees/Simuls/Images/sexi_mmr_output_test_mir3.bmp"));
                    } catch (IOException e) {

                        e.printStackTrace();
                    }

                    if (img != null) {
                        view = new ImageView(img, "stretch");
                
                        ivt.addImageView(view);
                    }


                    
                }
            });
    }

    /**
     * The param must be an ImageView: any other type throws ClassCastException, and null fails
     * once addImageView calls getName.
     */
    public void somethingHappened (ListenedTo l, Object param) {

        ImageView view=(ImageView)param;
        addImageView(view);
    }

}
