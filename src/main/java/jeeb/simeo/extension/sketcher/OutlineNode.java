/*
 * Compact copy of one ArchiNode for drawing: its position is divided by 100, and its colour and
 * scale are packed into signed bytes.
 */
package jeeb.simeo.extension.sketcher;

import java.awt.Color;

import jeeb.lib.structure.ArchiNode;

public class OutlineNode {
	public float x, y, z;
	
	public OutlineNode(ArchiNode archiNode) {
		// A node at x = 250 is stored as 2.5.
		x = ((float)archiNode.getX())/100;
		y = ((float)archiNode.getY())/100;
		z = ((float)archiNode.getZ())/100;
		// A missing colour attribute, or one that is not a Color, falls back to gray.
		try {
			Color nodeColor = (Color)archiNode.get(ArchiNode.defaultColorAttribute);
			if(nodeColor == null) nodeColor = Color.GRAY;
			setColor(nodeColor);
		} catch(Exception e) {
			setColor(Color.GRAY);
		}
		// intToByte clamps the scale, so 300 reads back as 255 and -5 reads back as 0.
		scale = intToByte(archiNode.getScale());
	}
	
	private byte red, green, blue;
	private void setColor(Color c) {
		red = intToByte(c.getRed());
		green = intToByte(c.getGreen());
		blue = intToByte(c.getBlue());		
	}
	public Color getColor() {
		return new Color(byteToInt(red), byteToInt(green), byteToInt(blue));
	}
	private byte scale;
	
	public int getScale() {
		return byteToInt(scale);
	}
	
	// shifts [0, 255] into the signed byte range, clamping out-of-range values
	private byte intToByte(int i) {
		int i1 = i - 128;
		i1 = Math.max( -128, i1 );
		i1 = Math.min( 127, i1 );
		return (byte) i1;
	}
	
	/**
	 * Inverse of intToByte: byte -128 gives 0 and byte 127 gives 255.
	 */
	private int byteToInt(int b) {
		return (b+128);
	}
}
