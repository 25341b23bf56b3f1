package jeeb.workspace.sunrapp.light;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.JDialog;

import jeeb.workspace.sunrapp.util.ImageView;
import jeeb.lib.archimed1.light.Sun;

public class SunPath {
  /**
   * Draws a polar sun path for one day, with the zenith at the centre and the horizon at the rim.
   * It also prints the visible positions every half hour.
   */
  public static void sunPathImage(int doy, float latitudeDeg) {
    float latitudeRad = (float) Math.toRadians(latitudeDeg);

    int nbPixels = 600;

    int border = 30;
    // 600 / 2 gives 300, so the radius is 270 and the rings are 45 px apart.
    float center = nbPixels / 2;
    // Radius.
    float radius = center - border;

    // Background (start).
    BufferedImage bimg = new BufferedImage(nbPixels, nbPixels, BufferedImage.TYPE_INT_RGB);

    Graphics2D g = bimg.createGraphics();

    g.setColor(new Color(80, 30, 0));
    g.fillRect(0, 0, nbPixels, nbPixels);
    // Background (end).

    // Sky dome up to the horizon (start).
    g.setColor(new Color(150, 220, 255));
    g.fillOval((int) (center - radius), (int) (center - radius), (int) (2 * radius),
        (int) (2 * radius));
    // Sky dome up to the horizon (end).

    // Wheel (start).
    g.setColor(new Color(220, 240, 255));

    // Concentric circles.
    float rad = radius / 6;

    // Six rings, one every 15 degrees of zenith (90 / 6).
    for (int i = 1; i <= 6; i++) {
      g.drawOval((int) (center - rad * i), (int) (center - rad * i), (int) (2 * rad * i),
          (int) (2 * rad * i));
    }

    // Diameters.
    for (int i = 1; i <= 6; i++) {

      // Six diameters 30 degrees apart; i = 6 gives π, the vertical line.
      double azimuth = i * (Math.PI / 6);
      double x = radius * Math.sin(azimuth);
      double y = radius * Math.cos(azimuth);

      g.drawLine((int) (center - x), (int) (center - y), (int) (center + x), (int) (center + y));
    }
    // Wheel (end)

    // Letters (start)
    g.drawString("N", (int) center, border / 2);
    g.drawString("S", (int) center, nbPixels - border / 2);
    g.drawString("E", nbPixels - border / 2, center);
    g.drawString("W", border / 2, center);
    // Letters (end).

    Sun sun = new Sun();
    int sunRadius = nbPixels / 100;

    // Tabular display.
    System.out.println("--------" + "\t" + "Sun position" + "\t" + "--------");
    System.out.println("hour" + "\t" + "elevationAngle" + "\t" + "azimuthAngle");

    // Sun path (start)
    for (float h = 0; h < 24; h += 0.5) {
      // The returned visibility gates both the printed row and the drawn dot.
      boolean vis = sun.position(latitudeRad, doy, h);

      // if the sun is visible from the sky dome

      if (vis) {
        int hour = (int) h;
        int minutes = (int) (60 * (h - hour));

        // tabular display
        System.out.println(hour + "h" + minutes + "m" + "\t" + (float) Math.toDegrees(sun.elevation)
            + "\t" + (float) Math.toDegrees(sun.azimuth));

      }

      // Zenith maps linearly to radius: 0 is the centre and π/2 is the rim, so π/4 gives 135 px.
      double z = radius * sun.zenith / (Math.PI / 2);

      double x = -Math.sin(sun.azimuth) * z;

      double y = Math.cos(sun.azimuth) * z;

      x += center;

      y += center;

      // drawing sun path (if the sun is visible from the sky dome)
      if (vis) {

        g.setColor(new Color(255, 225, 100));

        // Image y grows downward, so y is flipped as nbPixels - (y + sunRadius) - 1.
        g.fillOval((int) (x - sunRadius), (int) (nbPixels - (y + sunRadius) - 1), 2 * sunRadius,
            2 * sunRadius);

        // display full hours
        if ((h % 1) == 0) {
          // Steps of 0.5 are exact in float, so h % 1 is 0 only at whole hours.
          g.setColor(new Color(0, 0, 0));

          g.drawString(String.valueOf((int) h) + "h", (int) (x - sunRadius),
              (int) (nbPixels - (y + sunRadius) - 1));
        }
      }
    }
    // Sun path (end).

    // Display image.
    String fileName = latitudeDeg + "_" + doy + ".bmp";
    // For example, 45.0_180.bmp from the values in main.
    ImageView view = new ImageView(bimg, fileName);

    view.view(new JDialog());

  }

  public static void main(String[] args) {

    int doy = 180;

    int latitudeDeg = 45;

    sunPathImage(doy, latitudeDeg);

  }
}
