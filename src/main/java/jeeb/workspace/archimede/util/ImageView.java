/*
 * A lightweight AWT component that draws one BufferedImage at its top-left corner, with a
 * preferred size equal to the image's pixel size and a name that ImageTabbedView uses as a tab
 * title. In the default mode the image is drawn at full size; the other mode scales it so that its
 * longer side is 100 pixels. view places the component in a dialog with a "file > save as" menu,
 * which writes the image as BMP to a chosen file, starting in the image directory taken from the
 * ArchimedConfig singleton. Closing that dialog disposes its parent window.
 */
package jeeb.workspace.archimede.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

import jeeb.workspace.archimede.configuration.ArchimedConfig;
import jeeb.workspace.archimede.old.JPanelFile;

/**
 * A ImageView is a simple component which displays
 * a Image.
 * 
 */
public class ImageView extends Component {

    private BufferedImage img;
    private String imageName;
    /**
     * The width and height are cached at construction for scaled drawing; the no-arg constructor
     * leaves them at 0.
     */
    private int width;
    private int height;
    /**
     * Selects the drawing mode: 0 draws at full size, 1 draws scaled so the longer side is 100
     * pixels.
     */
    private int option=0;
    /**
     * The dialog currently showing this view; it also serves as the parent of the file chooser and
     * error messages.
     */
    JDialog dial;

    public ImageView() {
        img = null;
    }

    /**
     * @param bImage the image to display
     * 
     */
    public ImageView(BufferedImage bImage) {

        img = bImage;
        width=bImage.getWidth();
        height=bImage.getHeight();
    }

     public ImageView(BufferedImage bImage, String name) {

        img = bImage;
        imageName=name;
        width=bImage.getWidth();
        height=bImage.getHeight();
    }
    /**
     * Overrides Component.getName and returns "no name" when no name was given, as with the
     * single-argument constructor.
     */
    public String getName () {
        if (imageName != null) {
            return imageName;
        } else {
            return "no name";
        }
    }

    public BufferedImage getImage() {
        return img;
    }

    /**
     * Paints the image.
     * 
     * @param g
     *            the <code>Graphics</code> context in which to paint
     */
    public void paint(Graphics g) {

        switch (option) {

        case 0:

            g.drawImage(img, 0, 0, null);
            break;

        case 1:

            // Worked example: a 400x200 image gives a ratio of 100/400 = 0.25 and is drawn at
            // 100x50; a 50x80 image is scaled up by 1.25 to 62x100.
            float ratio=100.f/(float)(Math.max(width, height));
            System.out.println("width: "+width+"\theight: "+height+"\tratio: "+ratio);
            int w=(int)(width*ratio);
            int h=(int)(height*ratio);
            g.drawImage(img, 0, 0, w, h, null);
        }

        
    }

    /**
     * getPreferredSize
     * 
     * @return the dimension
     */
    public Dimension getPreferredSize() {
        // An empty view still reserves 100x100. Otherwise the image's pixel size lets an enclosing
        // JScrollPane scroll over the whole image.
        if (img == null) {
            return new Dimension(100, 100);
        } else {
            return new Dimension(img.getWidth(null), img.getHeight(null));
        }
    }

    /**
     * Creates a hidden owner dialog and shows the view in a child JDialog of it. view(JDialog)
     * then points dial at the child, so closing it disposes that owner.
     */
    public void view(){
        
        dial = new JDialog();
        view(new JDialog(dial));
    }
        
    public void view(JDialog dialog){

        dial=dialog;  

        /* Retrieve the default directory configuration. */
        ArchimedConfig archimedCfg = ArchimedConfig.getInstance();
        String dirImage = archimedCfg.dirConfig.getImagePath();

                //Create the menu bar
        JMenuBar menuBar = new JMenuBar();
        dial.setJMenuBar(menuBar);

        JMenu menu = new JMenu("file");
        menuBar.add(menu);
        JMenuItem menuItem = new JMenuItem("save as",
                                             KeyEvent.VK_T);
        menu.add(menuItem);

        /* Filters: */
        FileNameExtensionFilter filter =
            new FileNameExtensionFilter("jpg, bmp...","jpg", "bmp");

        JPanelFile filePane=
            new JPanelFile("light map", dirImage, " ", filter);
        filePane.io="write";
        
        class Listener implements ActionListener{

            public void actionPerformed(ActionEvent evt){

                String fileName=null;

                if (evt.getSource()==menuItem) {

                    //Create a file chooser
                    final JFileChooser chooser =
                        new JFileChooser(dirImage);

                    // On approval, the chosen path is stored in the system property
                    // amapscene.file.path before the image is written.
                    int returnVal=chooser.showOpenDialog(dial);
                    if (returnVal==JFileChooser.APPROVE_OPTION){

                        System.setProperty("amapscene.file.path",
                                           chooser.getSelectedFile().toString());
                        fileName=chooser.getSelectedFile().toString();
                    }

                    if (fileName != null) {
                        try {
                            // The file is always written in BMP format, whatever extension is
                            // chosen. ImageIO.write returns false when no installed writer accepts
                            // the image for BMP, for example an image with an alpha channel.
                            if (!ImageIO.write(img, "bmp", new File(fileName))) {
                                JOptionPane.showMessageDialog(dial,
                                    "The image could not be written in BMP format.",
                                    "save as", JOptionPane.ERROR_MESSAGE);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            JOptionPane.showMessageDialog(dial,
                                "The image could not be saved: " + e.getMessage(),
                                "save as", JOptionPane.ERROR_MESSAGE);
                        }
                    }
                }
            }
        }

        final Listener listener = new Listener();


        menuItem.addActionListener(listener);

        // Closing disposes the dialog's parent, which is cast to Window, and then removes all of
        // its children.
        dial.addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent e) {
                    System.out.println(dial.getParent());
                    Container container=dial.getParent();
                        
                    ((Window)container).dispose();
                    container.removeAll();
                }
            });
        
        // The dialog is packed to this component's preferred size, which is the image size.
        dial.add(this);
        dial.pack();
        dial.setVisible(true);


    }



    /**
     * Demo: sets the default directory in the configuration and shows one image in a dialog owned
     * by a frame whose close button exits the JVM.
     */
    public static void main(String[] args)
        throws IOException{

        /* Retrieve the default directory configuration. */
        final ArchimedConfig archimedCfg = ArchimedConfig.getInstance();

        /* Init the default path. */
        archimedCfg.dirConfig.setDefault("D:\\Mes Donnees\\Simuls");

        final JFrame f = new JFrame("imageeeeee");
        f.addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent e) {
                    System.exit(0);
                }
            });

        BufferedImage img = ImageIO.read(new File("D:/Mes Donnees/Simuls/Images/martin100_mir14.bmp"));


        ImageView view = new ImageView(img, "martin");

        JDialog dialog = new JDialog(f);
        view.view(dialog);

    }

}
