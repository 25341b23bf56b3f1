package jeeb.workspace.principes.principes2014;

import java.util.Collection;

import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.SimpleGeometry;
import jeeb.lib.structure.geometry.builder.StiffnessDelegate;

/**
 * Handles the stiffness of broken axes.
 * Components located after the broken position (in percentage of the axis) get a stiffness angle of -180.
 */
public class StiffnessBrokenDelegate extends StiffnessDelegate {
      
    @Override
    public void execute(ArchiNode currentNode, SimpleGeometry sg, ArchiNode profileParent, ArchiNode complexBearer, ArchiNode currentBearer) {
        super.execute(currentNode, sg, profileParent, complexBearer, currentBearer);
         // Broken is a percentage along the axis; when it is absent, only the default stiffness
         // applies.
         Double brokenPos = (Double) currentNode.get("Broken");
         
         if (brokenPos != null){            
            Collection<ArchiNode> components = currentNode.getLinkedComponents();
            int nbElem = components.size();
            double pos = 0;            
            for(ArchiNode node : components){
                double posInPercentage = (pos/nbElem)*100;
                // 100/nbElem is integer division. For example, 4 components and Broken 60 set the
                // components at 50 and 75 percent. With no components the loop never runs.
                if(posInPercentage+(100/nbElem) > brokenPos) // +(100/nbElem) to take into account that we broke AFTER node=0
                    node.set(ArchiNode.defaultStiffnessAngleAttribute, -180);
                pos++;
            }
         }	
    }




}
