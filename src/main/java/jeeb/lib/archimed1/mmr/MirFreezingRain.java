/*
 * Computes how much rain each node catches when each pixel holds at most one hit. The projection
 * and the single-hit pixTable come from MirUpperHit. Each hit node then receives its surface
 * model's intercepted part of the pixel's rain volume, scaled by its ratioArea.
 */
package jeeb.lib.archimed1.mmr;

import java.awt.image.BufferedImage;

import javax.vecmath.Vector3f;

import jeeb.workspace.archimedes.radiativemodel.InterceptionModel;
import jeeb.workspace.archimedes.radiativemodel.SurfacicInterceptionModel;
import jeeb.workspace.archimedes.mmr.Node;
import jeeb.workspace.archimedes.mmr.PixelInfo;
import jeeb.workspace.archimedes.mmr.Scene;
import jeeb.workspace.sunrapp.mmr.MirUpperHit;
import jeeb.workspace.sunrapp.mmr.MirUpperHitImage;

public class MirFreezingRain  extends MirUpperHit {

    
    public MirFreezingRain(int index, Scene scene, int xTableSize, int yTableSize, 
			Vector3f direction, 
			float directionalValue, 
			boolean toricity) throws Exception{
    	super(index, scene, xTableSize, yTableSize, direction, directionalValue, toricity);

    }
    
    @Override
    public void execute(){    	
    	projectNodes(); 
        // Projection must come first, because it fills pixTable and the ratioArea read by the rain
        // pass.
        rainInterception();
    }
    
    
    protected void rainInterception(){
        
        //for each pixel, get first node contacted, modify the value of this node

    	 float pixelArea= scene.getArea()/ (xTableSize * yTableSize) ;
         // Each pixel gets an equal rain volume: the scene area divided by the pixel count, times
         // directionalValue.
         float pixelRainVolume=directionalValue*pixelArea;
         float cosZenith = direction.getZ();
        	
        for (int i=0; i<xTableSize;i++){
        	for (int j=0;j<yTableSize;j++){
        		rainPixelInterception(cosZenith, pixTable[i][j], pixelRainVolume);	
       		}
        }
        
    }
    
    
 /**
  * Empty pixels hold null and are skipped. The hit node's model must be a
  * SurfacicInterceptionModel, and only its intercepted part is used, so nothing is passed on
  * below.
  */
 public void rainPixelInterception(float cosZenith, PixelInfo hit, float pixelRainVolume){
    	
    	if (hit!=null){
    		
	    	Node node = hit.node;
			InterceptionModel model = node.getInterceptionModel();
			
			float ip[] = ((SurfacicInterceptionModel)model).interception(pixelRainVolume);
			float intercepted = ip[0];
			
			Float areaRatio  = (Float)node.get("ratioArea");
			node.addInterceptedValue(areaRatio*intercepted);
    	}
    }
    
    @Override
    public BufferedImage getImage(int colorOption) {
		return MirUpperHitImage.getImage(pixTable, colorOption, 
				direction, 
				scene.getBoundingBox().getMin().z, scene.getBoundingBox().getMax().z);
    }
    
}
