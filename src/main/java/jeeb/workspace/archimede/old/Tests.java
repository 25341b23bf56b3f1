/*
 * Runs a standalone check that splits a file name at its last dot, adds a suffix to the base and
 * puts the extension back, printing each stage.
 */
package jeeb.workspace.archimede.old;

public class Tests {

    public static void main(String[] args) {
        String att_suffix="";
        String key = "irradiance.opf";
        String name = key.substring(0, key.lastIndexOf("."));
        String extension = key.substring(key.lastIndexOf("."));
        // With the empty suffix, the full name printed at the end equals the key.
        name = name.concat(att_suffix);
        System.out.println("name: <" + name + ">");
        System.out.println("ext: <" + extension + ">");
        name = name.concat(extension);
        System.out.println("fullname: <" + name + ">");

    }

}
