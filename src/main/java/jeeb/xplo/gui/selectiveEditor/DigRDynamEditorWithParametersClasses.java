/*
 * Opens an editing dialog for the parameters of one root type, chosen from an architecture node.
 * indexExtraction runs first: it sets rootTypeSelected and, for a segment-scale node, sets
 * withPosition and an accumulated position. edit then looks up the named root type in digrparam
 * and shows one of two dialogs. The first is a plain dialog on the root type. The second is a
 * dialog on a position-specific RootTypeParam, whose values are written back to the root type
 * after the dialog returns.
 */
package jeeb.xplo.gui.selectiveEditor;

import capsis.kernel.AbstractSettings;

import jeeb.lib.structure.ArchiNode;
import jeeb.lib.util.autoui.SimpleAutoDialog;
import jeeb.workspace.digr.DigRParam;
import jeeb.workspace.digr.Root;
import jeeb.xplo.module.digr.gui.RootTypeParam;
import jeeb.xplo.module.digr.model.DRInitialParameters;

public class DigRDynamEditorWithParametersClasses extends DynamEditorClass {

	private String rootTypeSelected; //nom du type de l'axe tenn choisi pour l'edition
	private double position;
	private boolean withPosition;
	
	public ArchiNode node;

	
	public DigRParam digrparam;
	
	
	
	public DigRDynamEditorWithParametersClasses (DigRParam param, ArchiNode node){
		digrparam=param;
		this.node=node;

	}
	
	/**
	 * The settings must be a DRInitialParameters, otherwise the cast throws. The registry builds
	 * this class through this constructor.
	 */
	public DigRDynamEditorWithParametersClasses (AbstractSettings set, ArchiNode node){
		this.node=node;
		digrparam=((DRInitialParameters)set).getParam();
	}


	// extraction of a RootType with the name nom
	public DigRParam.RootType extractRootType(String nom) { // nom = value of an ArchiAttribute which type is name
		// This is a linear search by name: the first match wins, and null is returned when no root
		// type has that name.
		for (DigRParam.RootType root : digrparam.rootTypes){
			if (root.name.equals(nom)) return root;
		}
		return null;
	}
	
	
	@Override
	public void edit() {
		
		DigRParam.RootType root=this.extractRootType(rootTypeSelected);
		
		if (!withPosition){
			try {
				SimpleAutoDialog<DigRParam.RootType> fen_edition = new SimpleAutoDialog<DigRParam.RootType>(root, true);
				fen_edition.setTitle(rootTypeSelected);
				fen_edition.setVisible(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			}
		else { try {
			RootTypeParam r = new RootTypeParam(root,position);
			SimpleAutoDialog<RootTypeParam> fen_edition = new SimpleAutoDialog<RootTypeParam>(r, true);
			// The position is rounded to three decimals for the title only, e.g. 12.34567 becomes
			// 12.346, while r keeps the full value.
			double arrondi = Math.round(position*1000.0)/1000.0;
			fen_edition.setTitle(rootTypeSelected+" // Position : "+arrondi);
			fen_edition.setVisible(true);
			// This runs after setVisible returns and pushes r's edited values back through
			// updateParentClass.
			r.updateParentClass();
			
		}catch (SecurityException e){
			e.printStackTrace();
		}catch (IllegalArgumentException e){
			e.printStackTrace();
		}catch (NoSuchFieldException e){
			e.printStackTrace();
		}catch (IllegalAccessException e){
			e.printStackTrace();
		}catch (InstantiationException e){
			e.printStackTrace();
		}catch (Exception e){
			e.printStackTrace();
		}
		}
	}

	@Override
	public void indexExtraction() { 
		// extraction de l'index-element dans l'objet node
		
		// cas de l'extraction d'un index dans un segment
		if (node.getScale() == Root.SegmentType.getScale()){
			withPosition = true;
			ArchiNode pred = node;
			// Adds the Length of this node and of each linked predecessor to position. For
			// example, lengths 2.0, 3.5 and 1.0 add 6.5. Each Length value must be a Double for
			// the cast to succeed.
			while (pred != null){
				position+=(double)(pred.getAttribute("Length").getValue());
				pred = pred.getLinkedPredecessor();
			}
			try {
				// For a segment, the root type is named by its complex rather than by the segment
				// itself.
				rootTypeSelected=node.getComplex().getName();
				

			} catch (Exception e) {
				e.printStackTrace();
				}
			}
		
		// cas de l'extraction d'un index dans le complexType
		else {rootTypeSelected=node.getName();
		withPosition = false;
		}
		
		
		
	}

	@Override
	public void updateModifications() {

	}

}
