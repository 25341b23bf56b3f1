/*
 * Holds the settings of an irradiance run over a time window on a flat rectangular plane: time
 * range and step, latitude, clearness, turtle scale, plane size and orientation, pixel count and
 * hit options. Construction stores these, resets the running sum and the per-step lists, and
 * builds the plane mesh into a GeometryWithAttribute node. saveNominalRate writes the per-step
 * lists out as paired columns. The getters return the same list objects rather than copies.
 */
package jeeb.workspace.sunrapp.light;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import javax.vecmath.Point3f;

import jeeb.lib.archimed1.util.Time;
import jeeb.lib.formats.GeometryWithAttribute;
import jeeb.lib.structure.geometry.mesh.Mesh;

public class NominalRate {

   private Time timeStart;
   private Time timeStop;
   private float timeStep;
   private float latitude_rad;
   private float yToNorthAngle_CW_rad;
   private boolean integrateDirectInDiffus = false;
   private float clearness;

   private int turtleScale;
   private float xSize;
   private float ySize;
   private int totalPixelsNumber;

   private boolean upperHitOption;
   private boolean toricity;

   private float irradianceSumValue;
   private ArrayList<Float> irradianceValue;

   private ArrayList<Float> timePerStep;

   private GeometryWithAttribute gwa;
   private Mesh mesh;

   public NominalRate(Time timeStart, Time timeStop, float timeStep, float latitude_rad,
         boolean integrateDirectInDiffus, float clearness, int turtleScale, float xSize,
         float ySize, float yToNorthAngle_CW_rad, int totalPixelsNumber, boolean upperHitOption,
         boolean toricity) {

      this.timeStart = timeStart;
      this.timeStop = timeStop;
      this.timeStep = timeStep;
      this.latitude_rad = latitude_rad;
      this.integrateDirectInDiffus = integrateDirectInDiffus;
      this.clearness = clearness;
      this.turtleScale = turtleScale;
      this.xSize = xSize;
      this.ySize = ySize;
      this.yToNorthAngle_CW_rad = yToNorthAngle_CW_rad;
      this.upperHitOption = upperHitOption;
      this.toricity = toricity;
      this.totalPixelsNumber = totalPixelsNumber;

      // The sum and both lists start empty for each instance.
      this.irradianceSumValue = 0;

      this.irradianceValue = new ArrayList<Float>();
      this.timePerStep = new ArrayList<Float>();

      // Replaced right away by meshBuild, which creates its own container.
      gwa = new GeometryWithAttribute();

      meshBuild();

   }

   // rectangular xSize by ySize plane, triangulated as a fan
   public void meshBuild() {

      // A fresh container on each call, so rebuilding does not stack a second node.
      gwa = new GeometryWithAttribute();

      ArrayList<Point3f> polygon = new ArrayList<Point3f>();

      // Corners of a rectangle centred on the origin in the z = 0 plane, counterclockwise seen
      // from +z, starting at (+x, -y).
      polygon.add(new Point3f(xSize * 0.5f, -ySize * 0.5f, 0));
      polygon.add(new Point3f(xSize * 0.5f, ySize * 0.5f, 0));
      polygon.add(new Point3f(-xSize * 0.5f, ySize * 0.5f, 0));
      polygon.add(new Point3f(-xSize * 0.5f, -ySize * 0.5f, 0));

      Point3f[] polPts = new Point3f[polygon.size()];
      for (int p = 0; p < polPts.length; p++) {

         polPts[p] = polygon.get(p);

      }

      // A fan from vertex 0 gives n - 2 triangles; for the four corners these are (0, 1, 2) and
      // (0, 2, 3).
      int[][] polConnections = new int[polygon.size() - 2][];

      int n = 0;

      for (int f = 0; f < polPts.length - 2; f++) {

         polConnections[f] = new int[3];
         polConnections[f][0] = 0;
         polConnections[f][1] = n + 1;
         polConnections[f][2] = n + 2;

         n++;

      }

      Mesh newMesh = new Mesh(polPts, polConnections);
      newMesh.computeNormals();
      newMesh.reverseNormals();
      newMesh.scale(100f);

      mesh = newMesh;

      gwa.addNode(1, "nominal rate", mesh);

   }

   public void saveNominalRate(String directory) throws IOException {

      // Writes NR.report inside directory; FileWriter without append replaces any existing file.
      BufferedWriter report = new BufferedWriter(
            new FileWriter(directory + "/" + "NR" + ".report"));
      try {
      report.write("x \t irradiance nominal  \n");
      // One line per irradiance value, paired by index with timePerStep, so timePerStep must be at
      // least as long.
      for (int i = 0; i < irradianceValue.size(); i++) {

         report.write(timePerStep.get(i) + "\t" + irradianceValue.get(i));
         report.newLine();

      }

      } finally {
         // Closing in finally releases the file even when a write throws.
         report.close();
      }
   }

   public float getIrradianceSumValue() {
      return irradianceSumValue;
   }

   public ArrayList<Float> getIrradianceValue() {
      return irradianceValue;
   }

   public ArrayList<Float> getTimePerStep() {
      return timePerStep;
   }

}
