/*
 * Turns a filled pixel table into a picture with one image pixel per table cell. getImage asks
 * PixelColor for each cell. PixelColor replays Mir's light pass with an incoming value of 1, and
 * rgbPixel folds each interception into the colour according to the chosen option. getImageOld
 * colours cells only from the first hit's height or from stack sizes.
 */
package jeeb.lib.archimed1.mmr;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import jeeb.workspace.archimedes.radiativemodel.InterceptionModel;
import jeeb.workspace.archimedes.radiativemodel.SurfacicInterceptionModel;
import jeeb.workspace.archimedes.radiativemodel.TurbidMedium;
import jeeb.workspace.archimedes.mmr.Node;
import jeeb.workspace.archimedes.mmr.PixelInfo;
import jeeb.workspace.archimedes.mmr.PixelTable;
import jeeb.lib.archimed1.util.Colouring;

/** class implementing methods to access to embassy table painting functions. This class works with the PixelTable class fields
 * 
 *
 */
public class MirImage
{    
	/**
	 * Ordinals 0, 1 and 2 match the int colorOption cases handled in rgbPixel.
	 */
	public static enum ColorOptions {HEIGHT, TYPE, OVERLAPS};
	
	
    /** Paint the table according to that table's direction and color method
     * @return an image corresponding to the current Mir
     */
    
   
	public static BufferedImage getImage (PixelTable table, int colorOption, Vector3f direction, 
										float zMin, float zMax){

    	int w=table.getXSize();
    	int h=table.getYSize();
       	
        BufferedImage carto=new BufferedImage(w,h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g2d = carto.createGraphics();
        float deltaZ = zMax - zMin;
        
        for (int j=0; j<h;j++)
        {
        	// Image rows grow downwards, so table row j is drawn at h-j-1: on a 100-row table, row
        	// 0 lands on image row 99.
        	int jj = h-j-1;
          	for (int i=0;i<w;i++)
    		{
            	ArrayList<PixelInfo> stack = table.pixTable[i][j];
            	Color color = PixelColor(colorOption, direction.z, stack, zMin, deltaZ);
            	//indexes already reserved for color encoding, just reflects that which has been done on Mir
    	    	g2d.setColor(color);
    	    	g2d.fillRect(i, jj, 1, 1);
      		}
    	}

        return carto;
	}
	
	/**
	 * Walks the stack as Mir.lightPixelInterception does, but from a transmitted value of 1, so
	 * each contribution is a fraction of the incoming light. Volumes here are cast to
	 * TurbidMedium, and the returned colour is the running sum built by rgbPixel.
	 */
	public static Color PixelColor(int colorOption, float cosZenith, ArrayList<PixelInfo> stack, float zMin, float deltaZ) {
		
		float angle_rad= (float) Math.acos(cosZenith);
		
		Color color = Colouring.rainbow(-1);
		
		//empty pixel: background color
		if (stack.size()==0) return color ;
		
		float transmitted = 1;
		Point3f pixRGB = new Point3f(); //to mix colors
		
		ArrayList<Node> volumes = new ArrayList<Node>();
		float upperInterceptHeight = 0;

		
		for (int s=0; s<stack.size(); s++){
			
			
			PixelInfo hit = stack.get(s);
			Node node = hit.node;
			
			InterceptionModel model = node.getInterceptionModel();
    		if (s>0 && volumes.size()>0){
    			
    			//compute interactions
    			float kExtTotal = 0;
    			
    			double pathlength = (upperInterceptHeight - hit.height)/cosZenith;
    			
    			for (Node vol : volumes){
    				TurbidMedium vModel = 
    					(TurbidMedium)vol.getInterceptionModel();
    				kExtTotal += vModel.getKExtLinear(angle_rad);
    			}
    			
    			float ip[] = TurbidMedium.interception(transmitted, kExtTotal, (float)pathlength);
    			float totalInterception = ip[0];
    			transmitted = ip[1];
    			
    			for (Node vol : volumes){
    				TurbidMedium vModel = 
    					(TurbidMedium)vol.getInterceptionModel();

    				float intercepted = (vModel.getKExtLinear(angle_rad) / kExtTotal) * totalInterception;

    				// A volume is coloured at the top of the crossed segment, weighted by its
    				// share of the interception and by its fraction of the total coefficient.
    				rgbPixel(colorOption, pixRGB, upperInterceptHeight - zMin, vol, deltaZ, intercepted, vModel.getKExtLinear(angle_rad) / kExtTotal );
    				
    			}
    		}
    		upperInterceptHeight = hit.height;
    		
    		if (model instanceof TurbidMedium){
    			
    			if (volumes.contains(node)){
    				volumes.remove(node);
    			}
    			else{
    				volumes.add(node);
    			}
    		}
    		else{
    			float transparency;
    			// Surfaces with transparency exactly 1 are skipped, so they neither colour the
    			// pixel nor reduce the light below them.
    			if ((transparency=((SurfacicInterceptionModel)model).getTransparency()) != 1){
	    			float ip[] = ((SurfacicInterceptionModel)model).interception(transmitted);
	    			float intercepted = ip[0];
	    			float passingThrough = ip[1];	
	    			rgbPixel(colorOption, pixRGB, hit.height - zMin, node, deltaZ, intercepted, 1-transparency);
	    			transmitted = passingThrough;
    			}
    		}
		}
		
		return new Color((int)pixRGB.x, (int)pixRGB.y, (int)pixRGB.z);
	}

	/**
	 * Updates and returns the running colour RGB. HEIGHT and TYPE add a rainbow colour scaled by
	 * the intercepted fraction. OVERLAPS instead reads back the value the running colour encodes,
	 * raises it by a tenth of interceptionFactor and replaces the colour.
	 */
	public static Point3f rgbPixel (int colorOption, Point3f RGB, float z, Node node, float deltaZ, float intercepted, float interceptionFactor) {

		float val = -1;
		Point3f rgb = new Point3f(0, 0, 0);
		
		switch (colorOption){
		
		case 0: //HEIGHT
			val = (z/deltaZ);
			rgb = Colouring.rainbowRGB(val);
			rgb.scale(intercepted);
			RGB.add(rgb);
		break;
		
		case 1: //TYPE
			int nbNodes = 3;
			// Owner ids cycle through three hues: remainders 0, 1 and 2 give values 0, 0.5 and 1.
			val = (float)node.getOwnerId() % nbNodes ;
			val /= nbNodes-1;
			rgb = Colouring.rainbowRGB(val);
			rgb.scale(intercepted);
			RGB.add(rgb);
		break;
		
		case 2: //OVERLAPS
			int nbOverlapsMax= 10;
			val = Colouring.getValue(RGB.x, RGB.y, RGB.z)	;
			
			val += interceptionFactor/nbOverlapsMax;
			
			rgb = Colouring.rainbowRGB(val);
			RGB.set(rgb);
			
		break;

		}
		
		return RGB;
	}		
	/**
	 * Blends a colour towards white by the given fraction and clamps each channel at 255: red 200
	 * with whitening 0.5 becomes 100 + 127.5, truncated to 227.
	 */
	private static Color whiten (Color col, float whitening){
		
		float original = 1-whitening;
		
		float white = whitening*255;
		
		int r = (int)((float)col.getRed() * original + white);
		int g = (int)((float)col.getGreen() * original + white);
		int b = (int)((float)col.getBlue() * original + white);
		
		return new Color(Math.min(r, 255), Math.min(g, 255), Math.min(b, 255));
	}
	
	/** deprecated
	 */
    public static BufferedImage getImageOld(PixelTable table, int colorOption, float zMin, float zMax)
    {
    
    	  BufferedImage carto=new BufferedImage(table.getXSize(), table.getYSize(), 
                  BufferedImage.TYPE_INT_RGB);
  
    //hauteur qu'on affecte par tranche qui peut etre recouvre differentes facettes
    
    Graphics2D g2d = carto.createGraphics();
    
    // Only options 0 and 2 are painted; any other option leaves the new image at its initial
    // black.
    switch (colorOption){
    	
    	case 0: //HEIGHT
    		float dz = zMax-zMin;
		    for (int i=0; i<table.getXSize();i++)
			{
		       for (int j=0;j<table.getYSize();j++)
			    { 
		    	   ArrayList<PixelInfo> stack = table.pixTable[i][j];
		    	   float val = -1;
		    	   if(stack.size() > 0) {
		    		   // Uses the first stack entry's height, normalised over zMin to zMax; empty
		    		   // cells keep -1.
		    		   val = (stack.get(0).height -zMin)/dz;
		    	   }
		    	   carto.getColorModel();
		    		
		    		g2d.setColor(Colouring.rainbow(val));
		    		g2d.fillRect(i, table.getYSize()-j-1, 1, 1);
				}
			}  
    	break;
    	
    	case 2: //number of overlaps
    		    		
    		// A first pass finds the largest stack, so that the second pass can scale each stack
    		// size to between 0 and 1.
    		float valMax = 0;
    		for (int i=0; i<table.getXSize();i++)
			{
		       for (int j=0;j<table.getYSize();j++)
			    { 
		    	   ArrayList<PixelInfo> stack = table.pixTable[i][j];
		    	   float val = stack.size();
		    	   if (val>valMax) valMax=val;
			    }
			}
		    		
    		
    		for (int i=0; i<table.getXSize();i++)
			{
			       for (int j=0;j<table.getYSize();j++)
				    { 
			    	   //color the pixel according to the number of nodes stacked on it
			    	   ArrayList<PixelInfo> stack = table.pixTable[i][j];
			    	   float val = stack.size();
		    		   val /= valMax;
			    		
	
		    		carto.getColorModel();
		    		g2d.setColor(Colouring.rainbow(val));
		    		g2d.fillRect(i, table.getYSize()-j-1, 1, 1);
					}
				}
		
    	break; 
    	

    	
    }	
    
  return carto;
}
    

}
