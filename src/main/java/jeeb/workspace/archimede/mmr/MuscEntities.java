/*
 * Spreads the scattered part of each node's irradiance over the nodes it sees, over a fixed number
 * of scattering passes. Each ArchiNode gets a MuscEntity that is stored back on the node under
 * "muscEntity", and Targets record, per direction, how many pixels of each other entity are seen.
 * propagate loads each node's "irradiance". On every pass it sorts the entities by received energy
 * and lets each one scatter, and Targets split that energy in proportion to pixel counts. irrad
 * adds up what each entity held at each pass.
 */
package jeeb.workspace.archimede.mmr;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import jeeb.lib.structure.ArchiNode;
import jeeb.workspace.archimede.light.RadiativeModel;

/**
 * entities for MUSC
 */
public class MuscEntities {
    
    /**
     * The order in which propagate processes entities; it is sorted again on every pass.
     */
    ArrayList<MuscEntity> entities;
    
    public class MuscEntity implements Comparable<MuscEntity>{
        
        ArchiNode archiNode;
        RadiativeModel model;
        int nbPixels;
        float received;     // received sunlight for scattering
        float irrad = 0f;   // sum of received w/m² during all the scattering
        public HashMap<Integer, Targets> directionalTargets;
        
        public MuscEntity(ArchiNode node) {
            nbPixels = 0;
            received = 0f;
            archiNode =  node;
            this.directionalTargets = new HashMap<Integer,Targets>();
        }
        
        /**
         * Each call counts one pixel, so a target's pixel weight in a direction equals the number
         * of addTarget calls for that pair.
         */
        public void addTarget(int direction, MuscEntity targetEntity) {
            Targets targets = directionalTargets.get(direction);
            if(targets == null) {
                targets = new Targets();
                directionalTargets.put(direction, targets);
            }
            targets.addSeenEntity(targetEntity, 1);
        }
        
        /**
         * Scattered energy normalised among the targets
         */
        public void directionalScattering() {
            // Pixel totals are read only for keys 0 to 45. Keys from 46 upward are reached below
            // as dir + 46 and share the weight of dir.
            int sumPixt = 0;
            int[] pixelsDir = new int[46];
            for(int dir=0; dir<46; dir++) {
                if(directionalTargets.get(dir) != null) {
                    pixelsDir[dir] = directionalTargets.get(dir).getSumPixels();
                    sumPixt += pixelsDir[dir];
                }
            }

            // sum of received w/m² * nb iterations
            irrad += received;

            // fraction of the received flux that is scattered
            RadiativeModel model = (RadiativeModel) archiNode.get("model");
            // 0.3 is used when the node has no model or a model named NoModel; otherwise the
            // model's scattering factor is used.
            float factor = 0.3f;
            if(model==null || "NoModel".equals(model.getName()))             
                System.out.println(archiNode.getType());
            else                 
                factor = (float)model.getScatteringFactor();            

            // received is cleared here so that energy arriving later, in this pass or the next, is
            // counted on its own.
            float scattered = received * factor;
            received = 0f;  // we supposed that the plant is reset (irradiation stored in a parallel variable)
            
            // Each direction's share is scattered times its fraction of all pixels, split in half
            // between key dir and key dir + 46. For received = 10, factor 0.3 and pixel counts 60
            // and 40, scattered is 3 and the first direction's share is 1.8, so 0.9 goes to each
            // key. A half whose key has no Targets is not passed on, and nothing is passed on when
            // sumPixt is 0.
            for(int dir=0; dir<46; dir++) {
                if(sumPixt >0) {
                    float sct =  (scattered * ((float)pixelsDir[dir]/sumPixt));
                    sct /= 2f;
                            
                    if(directionalTargets.get(dir) != null) {
                        Targets targets = directionalTargets.get(dir);
                        targets.propagate(sct);
                    }
                    if(directionalTargets.get(dir+46) != null) {
                        Targets targets = directionalTargets.get(dir+46);
                        targets.propagate(sct);
                    }
                }
            }
        }

        @Override
        public int compareTo(MuscEntity o) {
            if(received > o.received)
                return -1;
            else if (received < o.received)
                return 1;
            else
                return 0;
        }
        
        public boolean equals(MuscEntity o) {
            if(received == o.received)
                return true;
            return false;
        }
        
    }
    
    /**
     * Every node goes through addEntity, so getEntity works for each node passed here.
     */
    public MuscEntities(Collection<ArchiNode> nodes) {
        entities = new ArrayList<MuscEntity>(nodes.size());
        for(ArchiNode node : nodes) {
            addEntity(node);
        }
        System.out.println("entities size======= " + entities.size());
    }
        
    public void addEntity(ArchiNode node) {
        MuscEntity entity = new MuscEntity(node);
        entities.add(entity);
        node.set("muscEntity", entity);
    }    
    
    public static MuscEntity getEntity(ArchiNode node) {
        return (MuscEntity)node.get("muscEntity");
    }

    public void propagate() {

        int pass = 1;
        float totalReceived = 0f, totalReintercepted;
        //charge received
        for(MuscEntity entity : entities) {
            // Each node must carry a Float under "irradiance", since unboxing null throws
            // NullPointerException.
            entity.received = (Float)entity.archiNode.get("irradiance");
            totalReceived += entity.received;
        }
        System.out.println("Scattering order: 0\t100");
        
        // Runs passes 1 to 14. Entities scatter in sorted order, so energy sent to an entity not
        // yet processed is scattered again in the same pass, and energy sent to one already
        // processed waits for the next pass. The printed percentage is the energy still held in
        // received, relative to the initial total.
        while(pass<15) {
            Collections.sort(entities);
            for(MuscEntity entity : entities) {
                entity.directionalScattering();
            }
            
            //sum of scattered energy
            totalReintercepted = 0f;
            for(MuscEntity entity : entities) {
                totalReintercepted += entity.received;
            }
            System.out.println("Scattering order: "+pass+"\t" + totalReintercepted*100f/totalReceived);
            pass++;
        }
        //sum of irradiance
        float totIradd = 0f;
        for(MuscEntity entity : entities) {
            totIradd += entity.irrad;            
        }
        System.out.println("Sum irradiance= " + totIradd);
    }

    /**
     * Directional Targets
     */
    public class Targets {
        // nb pixels by target entity
        HashMap<MuscEntity, Integer> targetPixels;
        
        public Targets() {
            targetPixels = new HashMap<MuscEntity, Integer>();
        }
        
        private void addSeenEntity(MuscEntity entity, int nbPixels) {
            int entityPixels = nbPixels;
            if(targetPixels.get(entity) != null) {
                entityPixels += targetPixels.get(entity);
                
            }
            targetPixels.put(entity, entityPixels);
        }

        /**
         * Splits source among the targets in proportion to their pixel counts: with 3 and 1
         * pixels, 0.9 gives 0.675 and 0.225. An empty map passes nothing on.
         */
        public void propagate(float source) {
            Set<Map.Entry<MuscEntity, Integer>> targets = targetPixels.entrySet();
            float sumPixels = 0;            
            for(Map.Entry<MuscEntity, Integer> target : targets) {
                sumPixels += (float)target.getValue();
            }
            for(Map.Entry<MuscEntity, Integer> target : targets) {                
                target.getKey().received +=  ((source *  (float)target.getValue()) / sumPixels);
                
            } 
        }
        

        public int getSumPixels() {
            int sumPixels = 0;
            Collection<Integer> nbPix = targetPixels.values();
            for (Integer n : nbPix) {
                sumPixels += n;
            }
            return sumPixels;
        }
        
    }
}
