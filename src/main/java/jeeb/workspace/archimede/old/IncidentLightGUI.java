/*
 * Builds a Swing form that computes incident radiation over sky sectors for a latitude, clearness
 * index and time period. radiationPanel lays out the inputs and registers a local Listener. When
 * compute is pressed, the Listener reads the inputs, runs IncidentRadiation.turtleIntegration, and
 * writes each sector's direction and value into a read-only text area. dialog wraps the panel in a
 * JDialog kept in a static field, which the return button disposes. main opens it on the event
 * dispatch thread.
 */
package jeeb.workspace.archimede.old;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;

import jeeb.lib.util.ColumnPanel;
import jeeb.lib.util.LinePanel;
import jeeb.lib.archimed1.util.Time;

public class IncidentLightGUI
	{
	 	IncidentRadiation light;
   /**
    * Static, so it holds the most recently opened dialog, and return closes that one.
    */
   static JDialog dial;
   static JPanel radiationPane;
   /**
    * Copy of the sky map checkbox at the last compute, passed to the integration.
    */
   boolean map;

            public JPanel radiationPanel(final JFrame frame) {

	    	JTextFloat lat = new JTextFloat();
	    	JTextInt y1 = new JTextInt();
	    	JTextInt d1= new JTextInt();
	    	JTextInt h1 = new JTextInt();
	    	JTextInt m1 = new JTextInt();	    	

		JTextInt y2 = new JTextInt();
	    	JTextInt d2= new JTextInt();
	    	JTextInt h2 = new JTextInt();
	    	JTextInt m2 = new JTextInt();

	    	JTextFloat cli = new JTextFloat();
	    	JCheckBoxMenuItem b_map = new JCheckBoxMenuItem("output sky map");
	    	JRadioButton b_return;
	    	JTextArea tf;
	    	JButton compute;

	    	LinePanel lp;
	    	ColumnPanel radPane, periodPane ;
	    	Turtle turtle;

	    	turtle = new Turtle();
	    	b_return = new JRadioButton("return");
	    	tf = new JTextArea();
	    	compute = new JButton("compute");
	    	lp = new LinePanel();
	    	radPane = new ColumnPanel("radiation");

			lp.add(new JLabel("latitude  [-90\u00ef\u00bf\u00bd to +90\u00ef\u00bf\u00bd]    "));
			lp.add(lat.edit(45F));
			radPane.add(lp);

			lp = new LinePanel();
			lp.add(new JLabel("Clearness index [0 to 1]"));
			lp.add(cli.edit(0.5F)); 
			radPane.add(lp);
	
			// The default period runs on day of year 180 from 0h to 24h, one whole day.
			periodPane = new ColumnPanel("Period:");
			lp = new LinePanel();
			lp.add(new JLabel("from  year"));
			lp.add(y1.edit(0)); 
			lp.add(new JLabel("doy"));
			lp.add(d1.edit(180)); 
			lp.add(new JLabel("hour"));
			lp.add(h1.edit(0)); 
			lp.add(new JLabel("min"));
			lp.add(m1.edit(0)); 
			periodPane.add(lp);

			lp = new LinePanel();
			lp.add(new JLabel("... to   year"));
			lp.add(y2.edit(0)); 
			lp.add(new JLabel("doy"));
			lp.add(d2.edit(180)); 
			lp.add(new JLabel("hour"));
			lp.add(h2.edit(24)); 
			lp.add(new JLabel("min"));
			lp.add(m2.edit(0)); 
			periodPane.add(lp);
			radPane.add(periodPane);
	
			lp = new LinePanel();
			lp.add(b_map);
			lp.addGlue(); 
			radPane.add(lp);
	
	// A local class, so it reads the widgets declared above directly; those locals must stay
	// effectively final.
	class Listener implements ActionListener
	{
			@Override
			public void actionPerformed(ActionEvent evt)
			{ float latitude;

				if (evt.getSource().equals(compute))
				{ latitude = lat.getValue();
							System.out.println("latitude= " + latitude);
							System.out.println("clearness index= " + cli.getValue());
							System.out.println("d" + d1.getValue() + " " + h1.getValue() + "h" + m1.getValue());
							System.out.println("d" + d2.getValue() + " " + h2.getValue() + "h" + m2.getValue());
							System.out.println("map: " + b_map.isSelected());	
					String[] arguments = {lat.getText(), cli.getText(), "00", 
											d1.getText(), h1.getText(), m1.getText(), 
											"0", d2.getText(), h2.getText(), m2.getText(), " "};
	
					if (b_map.isSelected()) {
						map = true;
						arguments[10] = "map";
					}
					else
						map = false;
						try
						{
							light = new IncidentRadiation();
							
							// Times are built from year, day of year, hour and minute, in that
							// order.
							Time time1 = new Time(y1.getValue(), d1.getValue(), h1.getValue(), m1.getValue());
							Time time2 = new Time(y2.getValue(), d2.getValue(), h2.getValue(), m2.getValue());
		
							// Returns one value per sky sector. The loop below uses the same index
							// into the turtle's elevation and azimuth arrays, so those arrays need
							// at least as many entries.
							Float globalSectors[] = light.turtleIntegration(latitude, cli.getValue(), time1, time2, map);
 						
							StringBuilder text = new StringBuilder();
	
					if (light != null)
					{
						int elevation, azimut;
						text = new StringBuilder();

						text.append("\nsector\t(elev,azim)\tglobal");
						for (int s = 0 ; s < globalSectors.length ; s++){
							// Radians are converted to degrees and truncated toward zero: for
							// example, 1.57 rad gives 89.95 and prints 89.
							elevation = (int) (turtle.elev[s]*180/Math.PI);
							azimut = (int) (turtle.azimut[s]*180/Math.PI);
							text.append("\n"+s+"\t("+elevation+","+azimut+")\t"+globalSectors[s]);
							System.out.println(globalSectors[s]);
						}
					}

					// This is inside the try, so an IOException leaves the previous text in place
					// and only its trace is printed.
					tf.setText(text.toString());
				} 
				catch(IOException e) { e.printStackTrace(); }
					 
				}
			else if (evt.getSource().equals(b_return))
			{ dial.dispose(); }
		}}

		Listener listener = new Listener();

		radPane.add(new JSeparator());
		radPane.add(compute);
		compute.addActionListener(listener);

			lp = new LinePanel();
			lp.add(b_return);
			b_return.addActionListener(listener);
			lp.setPreferredSize(new Dimension(180, 100));
			JScrollPane scrollPane = new JScrollPane(tf);
			lp.add(scrollPane);
			tf.setEditable(false);
			radPane.add(lp);

			lp = new LinePanel();
			lp.add(b_return);
			b_return.addActionListener(listener);
			radPane.add(lp);
			return radPane;
	            }
	    
   /**
    * Replaces the static dialog, so each call builds a new panel with new widgets.
    */
   public void dialog(JFrame frame) {
     JDialog.setDefaultLookAndFeelDecorated(true);
     dial = new JDialog(frame);

     radiationPane = radiationPanel(frame);

     dial.add(radiationPane);
     dial.setVisible(true);
     dial.pack();
   }

   public static void main(String[] args)
     throws IOException
   {
     // Swing components are created and shown on the event dispatch thread.
     EventQueue.invokeLater(new Runnable()
     {
       @Override
       public void run()
       {
         JFrame frame = new JFrame("Archimed");
         frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
         frame.setVisible(true);
         frame.pack();
         IncidentLightGUI.dial = new JDialog(frame);
         IncidentLightGUI lightGui = new IncidentLightGUI();
         lightGui.dialog(frame);
       }
     });
   }
 }
