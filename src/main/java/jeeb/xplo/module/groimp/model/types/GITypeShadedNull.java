/*
 * Copies the shader's average colour into the archi node's default colour attribute; a null shader
 * leaves that attribute untouched.
 */
package jeeb.xplo.module.groimp.model.types;

import de.grogra.graph.impl.Node;
import de.grogra.imp3d.objects.ShadedNull;
import de.grogra.imp3d.shading.Shader;

import jeeb.lib.structure.ArchiNode;

public class GITypeShadedNull extends GITypeNull {

	@Override
	protected void copyValues(Node gi_node, ArchiNode an_node) {
		super.copyValues(gi_node, an_node);
		Shader shader = ((ShadedNull) gi_node).getShader();
		if (shader != null) {
			an_node.set(ArchiNode.defaultColorAttribute, shader.getAverageColor());
		}
	}

}
