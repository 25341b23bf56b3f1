/*
 * Builds a small plant, a single trunk axis of ten metamers each carrying one leaf, then computes
 * its geometry, swaps in meshes read from two pattern files, and writes the tree to an OPF file.
 * The meshes are loaded before the loop. Geometry must be computed before the mesh swap, since the
 * swap casts each node's existing geometry.
 */
package jeeb.workspace.archimede.coffee;

import java.io.File;
import java.util.Collection;

import jeeb.lib.formats.AmapPatternsMeshLoader;
import jeeb.lib.formats.OPFWriterV2;
import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.structure.ArchiType;
import jeeb.lib.structure.MeshGeometry;
import jeeb.lib.structure.geometry.builder.DefaultGeometryBuilder;
import jeeb.lib.structure.geometry.mesh.Mesh;
import jeeb.lib.util.TicketDispenser;

public class test_2 {

    public static void main(String[] args) {
        TicketDispenser uniqueIdDispenser = new TicketDispenser();

        ArchiTree tree = new ArchiTree();

        ArchiNode plant = new ArchiNode(uniqueIdDispenser.getNext(), ArchiType.PLANT);
        plant.setName("testouille");
        tree.setRoot(plant);

        File file = new File("D:/Mes Donnees/Simuls/Symboles/feucafe.smb");
        AmapPatternsMeshLoader loader = new AmapPatternsMeshLoader(file);
        Mesh leafMesh = loader.load();

        file = new File("D:/Mes Donnees/Simuls/Symboles/nentn105.smb");
        loader = new AmapPatternsMeshLoader(file);
        Mesh inodeMesh = loader.load();

        ArchiNode axis = new ArchiNode(uniqueIdDispenser.getNext(), ArchiType.AXIS);
        axis.setName("trunk");
        tree.addComponent(plant, axis);

        float diameterBase = 1.5f;
        float diameterEnd = 0.5f;

        int nbNodes = 10;
        // Linear taper over the ten nodes: (0.5 - 1.5) / 9 is about -0.111, so node 0 gets 1.5 and
        // node 9 gets 0.5.
        float diameterIncrement = (diameterEnd - diameterBase) / (nbNodes - 1);

        // These types keep the standard leaf and internode scales but carry their own names, and
        // the mesh loop below tells nodes apart by these two type objects.
        ArchiType leafScaleType = new ArchiType("Leaf", ArchiType.LEAF.getScale());
        ArchiType metScaleType = new ArchiType("Metamer", ArchiType.INTERNODE.getScale());

        for (int n = 0; n < nbNodes; n++) {
            Metamer met = new Metamer(uniqueIdDispenser.getNext(), metScaleType, (short) 2);
            float diameter = diameterBase + diameterIncrement*n;
            met.set("Width", diameter);
            met.set("Length", 1);
            tree.addComponent(axis, met);

            ArchiNode leaf = new ArchiNode(uniqueIdDispenser.getNext(), leafScaleType);
            leaf.set("Width", 2);
            leaf.set("Length", 5);
            // Leaves alternate between position 0 on even nodes and position 1 on odd ones,
            // matching the two positions each metamer was created with.
            if (n % 2 == 0) {
                met.addLeaf(leaf, 0);
            }
            else {
                met.addLeaf(leaf, 1);
            }
        }

        DefaultGeometryBuilder builder = new DefaultGeometryBuilder();
        builder.computeGeometry(tree);

        Collection<ArchiNode> nodes = tree.getNodes();
        for (ArchiNode node : nodes) {
            // Assumes the builder gave every node a MeshGeometry; nodes of neither custom type,
            // such as the plant and the axis, are set back with their geometry unchanged.
            MeshGeometry geom = (MeshGeometry) node.getGeometry();

            if (node.getType().equals(leafScaleType)) {
                geom.setMesh(leafMesh);
            }
            else if (node.getType().equals(metScaleType)) {
                geom.setMesh(inodeMesh);
            }

            node.setGeometry(geom);
        }

        String treeName = "testouille";
        OPFWriterV2 writer = new OPFWriterV2("D:\\Mes Donnees\\Simuls\\Outputs\\" + treeName + ".opf");
        writer.save(tree);
    }

}
