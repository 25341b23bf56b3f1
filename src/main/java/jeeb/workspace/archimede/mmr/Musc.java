/*
 * Progressive shooting of radiosity type. Each entity holds the energy it has received per
 * direction, and on each step the entity with the most unshot energy passes it on to the entities
 * it sees. This repeats until less than 1% of the starting energy is still unshot. Callers fill
 * the arrays made by initialize (interception factors, BRDF matrices, visibility maps and initial
 * received energy) and then call run. Entities sit in a TreeSet ordered by unshot energy, so an
 * entity's unshot value must change only while it is out of the set. testPlates builds a vertical
 * stack of layers between a source and a soil to exercise the loop.
 */
package jeeb.workspace.archimede.mmr;

import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeSet;

import jeeb.lib.util.ProgressDispatcher;
import jeeb.lib.util.StatusDispatcher;

/**
 * Progressive shooting of scattered energy between entities.
 */
public class Musc {
    /**
     * Number of down directions. Direction arrays have twice as many slots, with down indices
     * first and up indices offset by this value.
     */
    int nbDirsDown;
    EntityIrradiance[] entits; // Entities 
    TreeSet<EntityIrradiance> entityTree;

    /**
     * Visibility from one entity in one direction: each entity it sees maps to the fraction of the
     * shot energy that entity receives.
     */
    class Seen {

        HashMap<EntityIrradiance, Float> viewed; // value: (p_int*BRDF*prob_interception)
        Seen() {
            viewed = new HashMap<EntityIrradiance, Float>();
        }
    }

    class EntityIrradiance implements Comparable<EntityIrradiance> {

        String name;
        float unshot;
        int id;
        int[] hits; //for BRDF, only
        float[] interceptionFactor; // yi
        float[] received; // interception (for extinction) 
        float intercepted;
        Seen[] seen;     // visibility V
        float[][] brdf;

        EntityIrradiance() {
        }

        EntityIrradiance(String name) {
            this.name = name;
        }

        /**
         * Adds to any fraction already stored for the same target and direction instead of
         * replacing it.
         */
        void addSeenEntity(EntityIrradiance entity, int direction, float val) {
            float value = val;
            if (seen[direction].viewed.containsKey(entity)) {
                value += seen[direction].viewed.get(entity);
            }
            seen[direction].viewed.put(entity, value);
        }

        private float computeUnshot(int nbDir) {
            unshot = 0;
            for (int dir = 0; dir < nbDir; ++dir) {
                unshot += received[dir];
            }
            return unshot;
        }

        public boolean equals(EntityIrradiance o) {
            if (unshot == o.unshot) {
                return true;
            }
            return false;
        }

        /**
         * Sorts by unshot energy, then by id, so entities with equal energy stay distinct in the
         * TreeSet and last() returns the one with the most unshot energy.
         */
        public int compareTo(EntityIrradiance o) {
            if (unshot > o.unshot) {
                return 1;
            } else if (unshot < o.unshot) {
                return -1;
            }
            return Integer.compare(id, o.id);
        }
    }

    /**
     * hits and interceptionFactor get nbDir slots, while seen, received and brdf get 2 * nbDir for
     * down and up. With nbDir = 1, received has slot 0 for down and slot 1 for up.
     */
    void initialize(int nbEntits, int nbDir) {
        nbDirsDown = nbDir;
        int nbDir2 = 2 * nbDir;
        entits = new EntityIrradiance[nbEntits];
        for (int e = 0; e < nbEntits; ++e) {
            entits[e] = new EntityIrradiance();
            entits[e].id = e;
            entits[e].hits = new int[nbDir]; //for BRDF calculation, only
            entits[e].interceptionFactor = new float[nbDir];
            entits[e].seen = new Seen[nbDir2]; // (up/down)
            entits[e].received = new float[nbDir2]; //  incident for BRDF calculation
            entits[e].brdf = new float[nbDir2][nbDir2];
            for (int d = 0; d < nbDir2; ++d) {
                entits[e].seen[d] = new Seen();
                entits[e].received[d] = 0.0f;
            }
        }
    }

    /**
     * Test on a vertical stack of layers lit by the sun, above the soil.
     */
    private void testPlates() {
        nbDirsDown = 1; // For testing geometric extinction
        int nbDir = 2 * nbDirsDown; // For testing geometric extinction
        int down = 0;
        int up = down + nbDirsDown;
        // Parameters
        int nbEntits = 4000;
        System.out.println("Init...");
        initialize(nbEntits, nbDirsDown);
        // sun
        entits[0].name = "sun";
        entits[0].interceptionFactor[0] = 0.0f;
        entits[0].brdf[0][0] = 1.0f;
        entits[0].brdf[0][1] = 0.0f;
        entits[1].brdf[1][0] = 0.0f;
        entits[1].brdf[1][1] = 0.0f;
        // vegetation
        for (int l = 1; l < nbEntits - 1; ++l) {
            entits[l].name = String.valueOf(l);
            // An interception of 4 is split over the nbEntits - 2 vegetation layers. With 4000
            // entities each layer intercepts 4/3998, about 0.001.
            entits[l].interceptionFactor[0] = 4.0f / (nbEntits - 2);
            for (int dirin = 0; dirin < nbDir; ++dirin) {
                for (int dirout = 0; dirout < nbDir; ++dirout) {
                    entits[l].brdf[dirin][dirout] = 0.4f;
                }
            }
        }
        // soil
        entits[nbEntits - 1].name = "soil";
        entits[nbEntits - 1].interceptionFactor[0] = 1.0f; // absorbed in all directions
        entits[nbEntits - 1].brdf[0][0] = 0.0f;
        entits[nbEntits - 1].brdf[0][1] = 0.2f;
        entits[nbEntits - 1].brdf[1][1] = 0.0f;
        entits[nbEntits - 1].brdf[1][1] = 0.0f;
        for (int e = 0; e < nbEntits; ++e) {
            entits[e].id = e;
        }
        // Visibility is set by layer distance. A target d layers below or above gets its
        // interception factor times the transmission through the d - 1 layers in between, each
        // passing 1 - interception. From the sun to the soil, d = 3999, so the soil receives about
        // 0.999^3998, near 0.018 of the energy shot down. d = 0 is skipped, so no entity sees
        // itself.
        for (int s = 0; s < nbEntits; ++s) {
            for (int t = 0; t < nbEntits; ++t) {
                int d = t - s;
                float interception = entits[1].interceptionFactor[0];
                if (d > 0) {//down
                    float tr = (float) (entits[t].interceptionFactor[0] * Math.pow(1.0f - interception, d - 1));
                    entits[s].seen[down].viewed.put(entits[t], tr);
                } else if (d < 0) {//up
                    float tr = (float) (entits[t].interceptionFactor[0] * Math.pow(1.0f - interception, -d - 1));
                    entits[s].seen[up].viewed.put(entits[t], tr);
                }
            }
        }
        // Only the sun starts with energy, so the starting total in run is its 100 units.
        entits[0].received[0] = 100.0f; // Sun
        entits[0].received[1] = 0.0f; // No up source
        System.out.println("Run...");
        run();
    }

    public void run() {
        ProgressDispatcher.setMinMax(0, 100);
        int nbDir = nbDirsDown * 2;
        entityTree = new TreeSet<EntityIrradiance>();
        for (int e = 0; e < entits.length; ++e) {
            entits[e].unshot = 0.0f;
            for (int dir = 0; dir < nbDir; ++dir) {
                entits[e].unshot += entits[e].received[dir];
            }
            entityTree.add(entits[e]);
        }
        // Sum incident energy
        EntityIrradiance last = entityTree.last();
        // The reference total is the unshot energy of the entity with the most at the start, not a
        // sum over all entities. Progress is measured against it.
        float unShotTot = last.unshot;
        float incident = unShotTot;
        int done = 0;
        for (int iter = 0; iter < 100000; ++iter) {
            // Shoot from the entity with the largest unshot energy
            EntityIrradiance source = entityTree.last();
            float unShot = 0.00f;
            for (int dirout = 0; dirout < nbDir; ++dirout) {
                float rediffDirout = 0.f;
                for (int dirin = 0; dirin < nbDir; ++dirin) {
                    // Energy leaving in dirout is the BRDF-weighted sum of what arrived from every
                    // incoming direction. For the test sun this is 100 * 1, so 100 goes downward.
                    rediffDirout += source.received[dirin] * source.brdf[dirin][dirout];
                }
                Iterator<EntityIrradiance> it = source.seen[dirout].viewed.keySet().iterator();
                while (it.hasNext()) {
                    EntityIrradiance target = it.next();
                    float toTarget = source.seen[dirout].viewed.get(target);
                    toTarget *= rediffDirout;
                    unShot += toTarget;
                    // Prop
                    entityTree.remove(target);
                    target.received[dirout] += toTarget;
                    target.computeUnshot(nbDir);
                    entityTree.add(target);
                }
            }
            // The remaining total gains what was passed on and loses what the source held. The
            // source's energy then moves into intercepted and its received slots are cleared, with
            // the same remove-then-add around the change.
            unShotTot += (unShot - source.unshot);
            entityTree.remove(source);
            for (int dirin = 0; dirin < nbDir; ++dirin) {
                source.intercepted += source.received[dirin];
                source.received[dirin] = 0.0f;
            }
            source.unshot = 0f;
            entityTree.add(source);
            float todo = 100.f * unShotTot / incident;
            int temp = 100 - (int) todo;
            if (temp > done) {
                done = temp;
                StatusDispatcher.print("done: " + done + "%");
                ProgressDispatcher.setValue(done);
            }
            if (iter % 100 == 0) {
                System.out.println(iter + "\t" + todo);
            }
            if (todo < 1) {
                return;
            }
        }
    }

    public static void main(String[] args) {
        Musc musc = new Musc();
        musc.testPlates();
    }

    /**
     * Backward and forward BRDF computed from the hits in two directions.
     *
     * if c1 ==0 brdf= 0 (whatever the value of c2)
     */
    public void brdf(EntityIrradiance ent, int dir1, int dir2) {

        // The hit counts in the two directions act as exponents, and p_int is the chance of
        // interception along dir1. c1 = 0 is excluded because p_int would then be 0.
        float c1 = ent.hits[dir1], c2 = ent.hits[dir2];
        float p_int = (float) (1. - Math.exp(-c1));
        float brdfB = 0;
        if (c1 != 0.0f) {
            brdfB = (float) (c1 / (c1 + c2) * (1. - Math.exp(-c1 - c2)) / p_int);
        }
        float brdfF = 0;
        if (c1 != 0.0f) {
            // When c1 equals c2, the general forward formula divides by zero, so its limit c1 *
            // exp(-c1) is used. For c1 = c2 = 1 this gives 0.368 / 0.632, about 0.58, while the
            // backward value is 0.5 * 0.865 / 0.632, about 0.68.
            if (c1 != c2) {
                brdfF = (float) (-(c1 / (c1 - c2)) * (Math.exp(-c1) - Math.exp(-c2)) / p_int);
            } else {
                brdfF = (float) (c1 * Math.exp(-c1) / p_int);
            }
        }
    }
}
