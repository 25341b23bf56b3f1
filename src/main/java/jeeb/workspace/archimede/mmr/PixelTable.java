package jeeb.workspace.archimede.mmr;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import jeeb.lib.structure.ArchiNode;

/**
 * Pixel Table
 *
 */
public class PixelTable implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Image size
     */
    public int imgSizeX,imgSizeY;
    /**
     * The pixel stack table
     */
    PixelStack[][] pixTable;

    /**
     * Pixel Information
     *
     */
    public class PixelInfo implements Comparable<PixelInfo>, Serializable {
        private static final long serialVersionUID = 1L;
        public float height;//z-direction
        public ArchiNode node;
        PixelInfo(float height, ArchiNode organ) {
            this.height= height;
            node=organ;
        }
        public int compareTo(PixelInfo pix) throws ClassCastException
        {
            // Orders by decreasing height, so sorting a list of PixelInfo puts the highest entry
            // first; equal heights compare as 0.
            if (pix.height>this.height) return 1;
            if (pix.height<this.height) return -1;
            return 0;
        }
    }

    /**
     * Pixel Stack
     *
     */
    public class PixelStack implements Serializable {
        private static final long serialVersionUID = 1L;
        ArrayList<PixelInfo> stack= new ArrayList<PixelInfo>();
        /**
         * Inserts an element in the pixel stack
         * @param pix - the pixel information
         */
        public void insert(PixelInfo pix) {
            //keeps the stack sorted by decreasing height
            for (int n=0; n<stack.size(); n++) {
                // Using >= puts a new entry before any existing entry of the same height, so among
                // ties the latest insert comes first. An empty stack skips the loop and just
                // appends.
                if (pix.height>=stack.get(n).height) {
                    stack.add(n, pix);
                    return;
                }
            }
            stack.add(pix);
        }
    }

    /**
     * Pixel Table constructor
     * The table is indexed in image coordinates (upper lefthand corner)
     * @param x - image Width
     * @param y - image height
     */
    public PixelTable(int x, int y) {
        imgSizeX=x;
        imgSizeY=y;
        // The table is indexed [x][y] and both sizes must be non-negative.
        pixTable= new PixelStack[imgSizeX][imgSizeY];
        for (int i=0; i<imgSizeX; i++) {
            for (int j=0; j<imgSizeY; j++) {
                // Every cell gets its own stack, so yoyo and viewFactors can read any cell without
                // a null check.
                pixTable[i][j] = new PixelStack();
            }
        }
    }

    /**
     * Yo-yo algorithm: distribute the diffuse and specular light received by each node of a pixel
     * to other nodes of this pixel. 
     * The computation uses the statistics of the ray paths directions within the model
     * @param dir - model direction index (0 to 45)
     */
    public void yoyo (int dir) {

        for (int i=0; i<imgSizeX; i++) {
            for (int j=0; j<imgSizeY; j++) {
                ArrayList<PixelInfo> stack=pixTable[i][j].stack;

                //skip empty pixels
                if (!stack.isEmpty()) {
                    //HashMap containing the number of occurences of 1 node in one pixel
                    HashMap<ArchiNode,Float> doublons=new HashMap <ArchiNode,Float>();
                    for (PixelInfo info : stack) {
                        ArchiNode nd=info.node;
                        float val=0f;
                        // Counts how often each node occurs in this pixel; a node seen at the top
                        // and the bottom of the stack ends with 2.
                        if (doublons.get(nd)!=null) val+=doublons.get(nd);
                        doublons.put(nd, ++val);
                    }

                    float received,scatteringFactor,pixTot,scattered;

                    //scattered radiation is distributed to both neighbours in the stack
                    for (int s=0; s<stack.size(); s++) {
                        PixelInfo info = stack.get(s);
                        ArchiNode source=info.node;
                        // Each node must already hold "received" as a Float and "NbPixels" as an
                        // int array of at least 46 entries.
                        received = (Float)source.get("received");
                        if (received>0) {
                            scatteringFactor=0.4f;//energy that is going again against this element
                            int[] nbPix = (int[])source.get("NbPixels");

                            pixTot = 0;
                            for (int d=0; d<46; d++) pixTot += nbPix[d];//all directions
                            // Doubled because the share goes to both neighbours. Example: received
                            // 10, counts summing to 50, pixTot 100, scattered 10*0.4/100 = 0.04,
                            // and 0.02 if the node occurs twice here. The counts must not all be
                            // zero when received is positive.
                            pixTot *= 2;
                            scattered = received*scatteringFactor/pixTot;
                            scattered /= doublons.get(source);

                            // The last entry has no next neighbour and the first has no previous
                            // one.
                            if (s<stack.size()-1) {
                                //distribute to the next element in the stack
                                ArchiNode target=stack.get(s+1).node;
                                if (source!=target) {
                                    //just in case the same object occurs twice in a row
                                    addLight(target, scattered);
                                }
                            }

                            if (s>0) {
                                ArchiNode target=stack.get(s-1).node;
                                if (source!=target) {
                                    //just in case the same object occurs twice in a row
                                    addLight(target, scattered);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Add received light information to the node
     * @param node - the node
     * @param toAdd - the received light
     */
    private void addLight(ArchiNode node, float toAdd) {
        // The node must already hold "added" as a Float.
        float added=(Float)node.get("added");
        added+=toAdd;
        node.set("added", added);
    }


    /**
     * Update the matrices of the elements in each pixel stack
     * View factors are updated for each pair of successive elements in each stack
     * @param direction - the model direction index
     * @param entities - the global element list
     */
    public void viewFactors(int direction, MuscEntities entities) {
        for (int i=0; i<imgSizeX; i++) {
            for (int j=0; j<imgSizeY; j++) {
                ArrayList<PixelInfo> stack=pixTable[i][j].stack;
                for (int s=0; s<stack.size(); s++) {
                    MuscEntities.MuscEntity source = MuscEntities.getEntity(stack.get(s).node);
                    // Counted once per stack entry, so a node occurring twice in one pixel is
                    // counted twice.
                    source.nbPixels++;
                    if (s<stack.size()-1) {
                        //to the next element in the stack
                        MuscEntities.MuscEntity target = MuscEntities.getEntity(stack.get(s+1).node);
                        source.addTarget(direction,target);
                    }
                    if (s>0) {
                        //to the previous element in the stack, in the opposite direction
                        MuscEntities.MuscEntity target = MuscEntities.getEntity(stack.get(s-1).node);
                        // Indices 0 to 45 hold the downward neighbour and 46 to 91 the upward
                        // neighbour for the same direction.
                        source.addTarget(direction+46,target);
                    }
                }
            }
        }
    }
}
