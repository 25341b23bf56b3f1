/*
 * Holds one elastic link record: identifiers, a 3x4 deformation matrix and a deformation range.
 * readElement fills the fields from the stream in file order, and meshTransform uses the matrix
 * and range to map a list of points.
 */
package jeeb.workspace.archimede.old;

import java.io.IOException;
import java.util.ArrayList;

import jeeb.lib.util.ByteInputStream;

import jeeb.workspace.sunrapp.util.Point3D;
public class ElasticLineElement
{
	public int ident;//		Identification second link transformer for material, PAR
	int nument;	//	Entry number,
	int numbra;	//	number for range,
	int portee;	//	distance
	float matrix[][] = new float[3][4];	// 	deformation Matrix
	float varMin;	//minimum elastic link deformation
	float varMax;	//maximum elastic link deformation
	int vertex;	//		Nature of the second link transformer vertices

	public boolean readElement (ByteInputStream reader) {

		try	{

			// Returns false at the end of the stream, so the caller stops. Read order is four
			// ints, twelve matrix floats row by row, two floats and a final int.
			if (reader.available()==0) return false;

			this.ident=reader.readInt();
			this.nument=reader.readInt();
			this.numbra=reader.readInt();
			this.portee=reader.readInt();

			for (int i=0;i<3;i++)
				{
				for (int j=0;j<4;j++)
					{ this.matrix[i][j] = reader.readFloat(); }
				}

			this.varMin=reader.readFloat();
			this.varMax=reader.readFloat();
			this.vertex=reader.readInt();
		
		return true;
		}

		catch (IOException e)
		{ e.printStackTrace();
			return false; }
	}
	
	
	/**
	 * Each point's x picks a scale between varMin and varMax, and y and z are multiplied by it.
	 * The result then goes through the affine matrix, whose last column is a translation. Example
	 * with varMin 0.5, varMax 1.5 and the identity matrix: (0, 2, 4) gives dilat 0.5 and maps to
	 * (0, 1, 2). New points are returned, and an empty list gives an empty list.
	 */
	public ArrayList<Point3D> meshTransform(ArrayList<Point3D> ptList) {
		ArrayList<Point3D> pointList = new ArrayList<Point3D>();
		
		Point3D pt,point;
		float deltavar, c0,c1,c2,dilat;

		// reject a matrix containing NaN
		for (int i=0;i<3;i++) {		
			for (int j=0;j<4;j++) {
				// A float differs from itself only when it is NaN, so any NaN entry makes the
				// method return null.
				if (this.matrix[i][j] != matrix[i][j]) return null; }
			}
		deltavar= this.varMax-this.varMin;
		for (int p=0;p<ptList.size();p++) {
			point = ptList.get(p);
			pt=new Point3D();
			c0=point.x; dilat=varMin+c0*deltavar;	
			c1=point.y*dilat; c2=point.z*dilat;
			pt.x=matrix[0][0]*c0; pt.x+=matrix[0][1]*c1; pt.x+=matrix[0][2]*c2; pt.x+=matrix[0][3];
			pt.y=matrix[1][0]*c0;pt.y+=matrix[1][1]*c1; pt.y+=matrix[1][2]*c2; pt.y+=matrix[1][3];
			pt.z=matrix[2][0]*c0;pt.z+=matrix[2][1]*c1; pt.z+=matrix[2][2]*c2; pt.z+=matrix[2][3];
			pointList.add(pt);
			}
			return pointList;
		}
	public ArrayList<Point3D> meshTransformOld(ArrayList<Point3D> ptList) {
		ArrayList<Point3D> pointList = new ArrayList<Point3D>();
		float deltavar, c0,c1,c2,dilat;
		Point3D pt;
		deltavar= this.varMax-this.varMin;
		for (int p=0;p<ptList.size();p++) {
			// Same mapping, done on copies of the input points, and it prints the scale and
			// coefficients for each point.
			pt=new Point3D(ptList.get(p));
			c0=pt.x; dilat=varMin+c0*deltavar;	
			c1=pt.y*dilat; c2=pt.z*dilat;
			System.out.println("dilat, c0 c1, c2\t"+ dilat + "\t" + c0 + "\t" + 
			c1 + "\t" + c2);//trace
			pt.x=matrix[0][0]*c0; pt.x+=matrix[0][1]*c1; pt.x+=matrix[0][2]*c2; pt.x+=matrix[0][3];
			pt.y=matrix[1][0]*c0;pt.y+=matrix[1][1]*c1; pt.y+=matrix[1][2]*c2; pt.y+=matrix[1][3];
			pt.z=matrix[2][0]*c0;pt.z+=matrix[2][1]*c1; pt.z+=matrix[2][2]*c2; pt.z+=matrix[2][3];
			pointList.add(pt);
			}
			return pointList;
		}


	/**
	 * Returns only the first two entries of the top row, tab-separated.
	 */
	public String matrixToString() {//trace
		String mat=String.valueOf(matrix[0][0]);
		mat+="\t"+String.valueOf(matrix[0][1]);
		return mat;
		}

}
