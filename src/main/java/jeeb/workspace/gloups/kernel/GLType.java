/*
 * Defines the fixed set of organ types as shared constants, created once when the class is
 * initialised. Each constant gets a translation key, a translated display name and a scale passed
 * to ArchiType.
 */
package jeeb.workspace.gloups.kernel;

import jeeb.lib.structure.ArchiType;
import jeeb.lib.util.Translator;

/**
 * A GLType represents an organ type (blade, petiole...)
 */
public class GLType extends ArchiType {

    public final static GLType Cambium;
    public final static GLType Leaf;
    public final static GLType Blade;
    public final static GLType Petiole;
    public final static GLType Metamer;
    public final static GLType Internode;
    public final static GLType FruitMale;
    public final static GLType FruitFemale;
    public final static GLType Root;

    static {
        // The label bundle must be registered before the swap calls below so that they can look up
        // the translated names.
        Translator.addBundle("jeeb.gloups.kernel.Labels");
        // The last argument is the scale. Several types share a value; for example, Blade, Petiole
        // and Metamer all use 3.
        Cambium = new GLType("GLType.Cambium", Translator.swap("GLType.Cambium"), (short) 0);
        Leaf = new GLType("GLType.Leaf", Translator.swap("GLType.Leaf"), (short) 2);
        Blade = new GLType("GLType.Blade", Translator.swap("GLType.Blade"), (short) 3);
        Petiole = new GLType("GLType.Petiole", Translator.swap("GLType.Petiole"), (short) 3);
        Metamer = new GLType("GLType.Metamer", Translator.swap("GLType.Metamer"), (short) 3);
        Internode = new GLType("GLType.Internode", Translator.swap("GLType.Internode"), (short) 4);
        FruitMale = new GLType("GLType.FruitMale", Translator.swap("GLType.FruitMale"), (short) 2);
        FruitFemale = new GLType("GLType.FruitFemale", Translator.swap("GLType.FruitFemale"), (short) 2);
        Root = new GLType("GLType.Root", Translator.swap("GLType.Root"), (short) 2);
    }

    public GLType(String key, String name, short scale) {
        super(key, name, scale);
    }

    public GLType(String key, short scale) {
        super(key, scale);
    }

}
