import org.sunflow.PluginRegistry;
import org.sunflow.SunflowAPI;
import org.sunflow.core.display.FileDisplay;
import org.sunflow.core.parser.SCParser;

/**
 * Command line of the sunflow renderer ("-o image.png [-nogui] [-smallmesh] scene.sc"), for the
 * Debian build of sunflow, whose own command line cannot read .sc scenes: registers the .sc
 * parser, reads the scene and renders it to the image file.
 */
public class SunflowLauncher {
	public static void main(String[] args) {
		String image = "output.png";
		String scene = null;
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("-o")) {
				image = args[++i];
			} else if (!args[i].startsWith("-")) {
				scene = args[i];
			}
		}
		PluginRegistry.parserPlugins.registerPlugin("sc", SCParser.class);
		SunflowAPI api = new SunflowAPI();
		if (!api.include(scene)) {
			System.exit(1);
		}
		api.render(SunflowAPI.DEFAULT_OPTIONS, new FileDisplay(image));
	}
}
