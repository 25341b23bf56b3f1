package jeeb.workspace.gloups.kernel;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;

import javax.vecmath.Matrix4f;
import javax.vecmath.Vector3f;
import javax.vecmath.Vector4f;

import jeeb.lib.defaulttype.Item;
import jeeb.lib.defaulttype.Type;
import jeeb.lib.math.InlineMath;
import jeeb.lib.structure.ArchiNode;
import jeeb.lib.structure.ArchiTree;
import jeeb.lib.structure.MeshGeometry;
import jeeb.lib.structure.SimpleGeometry;
import jeeb.lib.structure.geometry.builder.ArchiGeomBuilder;
import jeeb.lib.structure.geometry.mesh.Mesh;

/**
 * Places every node of an ArchiTree by giving it a transformation matrix derived from the node it
 * follows, then attaches the default mesh for its type.
 */
public class GLGeomBuilder implements ArchiGeomBuilder,Cloneable,Serializable
{
	/**
	 * Default mesh per node type; a type with no entry keeps whatever mesh its geometry already
	 * holds.
	 */
	private HashMap<Type,Mesh> defaultMesh=new HashMap();
		
	public void resetGeometry(boolean reset) { }
	
	public void setDefaultMesh(Type type,Mesh defaultMesh)
	{ this.defaultMesh.put(type, defaultMesh); }
	
	public void computeGeometry(ArchiTree tree) 
	{
		Collection<ArchiNode> subjects = tree.getNodes();
		// Running phyllotaxy angle per type, restarted on each call, so successive nodes of one
		// type turn further around the axis.
		HashMap<Type,Float> currentPhyllotaxyAngle=new HashMap<Type,Float>();
		
		try {
			
			// Nodes are placed in collection order; each reads its previous node's geometry, so
			// that node must already be placed.
			for(Item subject : subjects)
			{		
				if(subject instanceof ArchiNode)
				{
					ArchiNode currentNode=(ArchiNode)subject;
					
					// Reference node is chosen in this order: predecessor in axis, else the
					// complex (container), else the linked bearer.
					ArchiNode previousNode=null;
					ArchiNode containerNode=null;
					MeshGeometry prevGeomAttribute=null;
					Vector4f currentPosition=null;
					Vector4f currentDirection=null;
					Matrix4f currentMatrix=null;

					//find previous node and look if it contains a complex node
					if( currentNode.getPredecessorInAxis() != null)
						previousNode=currentNode.getPredecessorInAxis();
					else if( currentNode.getComplex() != null)
						containerNode=currentNode.getComplex();
					else if(currentNode.getLinkedBearer() != null)
						previousNode=currentNode.getLinkedBearer();

					//if the node container is not null we use this node as the container node
					if(containerNode != null)
						previousNode=containerNode;
					
					//now we get the geometry of the previous or container node
					if(previousNode != null)
					{
						// A missing or non-mesh geometry on the reference node makes this node
						// start as a root.
						SimpleGeometry previousGeom=previousNode.getGeometry();
						if(previousGeom != null && previousGeom instanceof MeshGeometry )
							prevGeomAttribute=(MeshGeometry)previousGeom;
					}
					
					
					//Assume the node has a geometric attribute
					if(prevGeomAttribute != null)
					{
						if(containerNode != null) //if this node is a container then we have to recompute
						{//a new position and direction
							// Inside a container the node starts at the container's base, not its
							// top.
							currentPosition=prevGeomAttribute.getPosition();
							currentDirection=prevGeomAttribute.getTopPosition();	
							currentDirection.sub(currentPosition);

							//On copie la matrice precedente
							currentMatrix=(Matrix4f)prevGeomAttribute.getTransformation().clone();
							currentDirection.normalize();
						}
						else //any node not container can use its mother position and direction
						{
							currentPosition=prevGeomAttribute.getPosition();
							currentDirection=prevGeomAttribute.getTopPosition();	
							currentDirection.sub(currentPosition);

							//On copie la matrice precedente
							currentMatrix=(Matrix4f)prevGeomAttribute.getTransformation().clone();
							// Any other node starts at the top of the previous one: position
							// (0,0,0) and top (0,0,2) give start (0,0,2) and unit direction
							// (0,0,1).
							currentPosition.add(currentDirection);
							currentDirection.normalize();
						}
					}
					else //otherwise we start a new geometry
					{ //the root node
						// Root starts at the origin (w = 1 marks a point), with the frame turned
						// by -π/2 about Y.
						currentPosition=new Vector4f(0.0f,0.0f,0.0f,1.0f);
						currentDirection=new Vector4f(0.0f,0.0f,1.0f,1.0f);
						//creation d'une matrice
						currentMatrix=new Matrix4f();
						//on l'initialise a la matrice identitÃ©
						currentMatrix.setIdentity();
						
						currentMatrix.setIdentity();
						
						Matrix4f rotation=new Matrix4f();
						rotation.rotY(-1.5707964f);
						currentMatrix.mul(rotation);						
					}
					
					// A node on a bearer other than the root is shifted sideways along the
					// matrix's first column by half the bearer's top width, e.g. width 0.4 gives
					// 0.2.
					if(currentNode.getLinkedBearer() != null && currentNode.getLinkedBearer() != tree.getRoot())
					{
						double translationOffset = 0;
						if (prevGeomAttribute != null)
							translationOffset = prevGeomAttribute.getTopWidth();
						translationOffset-=translationOffset*0.5;
						Vector4f secondaryDirection=new Vector4f();
						currentMatrix.getColumn(0, secondaryDirection);
						secondaryDirection.scale((float)translationOffset);
						currentPosition.x+=secondaryDirection.x;
						currentPosition.y+=secondaryDirection.y;
						currentPosition.z+=secondaryDirection.z;
					}


					// Drops any scale inherited from the previous matrix so only rotation is
					// carried on.
					currentMatrix.setScale(1.0f);


					// Variable angle gamma (phyllotaxy) and insertion angle
					if((currentNode.getType() != null && GLPlantParameter.getInstance().phyllotaxyAngleParameter.get(currentNode.getType()) != null
							|| GLPlantParameter.getInstance().insertionAngleParameter.get(currentNode.getType()) != null))
					{
						// Any node whose type has a phyllotaxy or insertion parameter must be a
						// GLOrgan.
						GLOrgan currentOrgan=(GLOrgan)currentNode;
						float phyllotaxyAngle=0;
						if (GLPlantParameter.getInstance().phyllotaxyAngleParameter.get(currentNode.getType()) != null)
						{
							//on recupere l'angle actuel de phyllotaxies			
							if(currentPhyllotaxyAngle.get(currentNode.getType()) != null)
								phyllotaxyAngle=(float)currentPhyllotaxyAngle.get(currentNode.getType());


							// Parameters are in degrees; the sum is kept in radians and wrapped at
							// 2π, so 90° steps give 0, π/2, π, 3π/2, 0.
							phyllotaxyAngle+=(float)Math.toRadians(GLPlantParameter.getInstance().phyllotaxyAngleParameter.get(currentNode.getType()).getIntegerValue(currentOrgan.birthGC));
							phyllotaxyAngle%=6.2831855f;
							currentPhyllotaxyAngle.put(currentNode.getType(), phyllotaxyAngle);
						}
						float insertion = 0;
						if (GLPlantParameter.getInstance().insertionAngleParameter.get(currentNode.getType()) != null)
							insertion = (float) (Math.toRadians(GLPlantParameter.getInstance().insertionAngleParameter.get(currentNode.getType()).getIntegerValue(currentOrgan.getChronoAge())));

						// Translation is cleared so the products below compose rotation only; the
						// position is set afterwards.
						currentMatrix.setTranslation(new Vector3f(0f,0f,0f));
						// Phyllotaxy rotation is applied before insertion; swapping them changes
						// the orientation, since rotations do not commute.
						Matrix4f rotation= InlineMath.setEuler(new Vector3f(phyllotaxyAngle,0,0));
						currentMatrix.mul(rotation);
						
						rotation=InlineMath.setEuler(new Vector3f(0,insertion,0));
						currentMatrix.mul(rotation);
					}

					//the last point (translation)
					currentMatrix.setTranslation(new Vector3f(currentPosition.x,currentPosition.y,currentPosition.z));
					SimpleGeometry currentGeom = currentNode.getGeometry();
					MeshGeometry geomAttribute=null;
					if(currentGeom == null)
					{
						// First pass creates the geometry; later passes update the same object.
						geomAttribute=new MeshGeometry();
						currentNode.setGeometry(geomAttribute);
					}
					else
						geomAttribute=(MeshGeometry)currentGeom;

					//IMPORTANT Geometric attributes must be set last and the order of computation
					//depends on the date of creation of the nodes 
					geomAttribute.setTransformation(currentMatrix);

					if(defaultMesh.get(currentNode.getType()) != null)
					{
						Mesh mesh=defaultMesh.get(currentNode.getType());
						geomAttribute.setMesh(mesh);				
					}

				}
			}//fin for item
		}
		catch (Exception e) { throw new RuntimeException("GLGeomBuilder can't compute geometry", e); }
	}	
	
	
	/**
	 * The copy gets its own defaultMesh map, so setDefaultMesh on one builder does not affect the
	 * other; the meshes themselves stay shared.
	 */
	public Object clone()
	{
		GLGeomBuilder g=null;
		try
		{
			g = (GLGeomBuilder) super.clone();
		}
		catch(CloneNotSupportedException e)
		{
			System.err.println("GLGeomBuilder can't clone");
		}
		
		g.defaultMesh=(HashMap<Type, Mesh>) defaultMesh.clone();
		
		return g;
	}
}
