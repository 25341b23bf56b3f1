/*
 * Closes the current project by clearing the scan model. If the work is unsaved, the user is first
 * asked a yes/no question. execute returns 0 when the user keeps the project or the model is
 * cleared, and returns 1 after logging and reporting an exception.
 */
package jeeb.scan.gui.command;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

import jeeb.lib.sketch.kernel.SketchController;
import jeeb.lib.util.ActionCommand;
import jeeb.lib.util.IconLoader;
import jeeb.lib.util.Log;
import jeeb.lib.util.MessageDialog;
import jeeb.lib.util.Question;
import jeeb.lib.util.StatusDispatcher;
import jeeb.lib.util.Translator;
import jeeb.scan.gui.MainFrame;
import jeeb.scan.gui.ScanModel;

public class CloseProject extends AbstractAction implements ActionCommand,
        SketchController
{
    static
    {
        IconLoader.addPath("jeeb/scan/image");

        name = Translator.swap("CloseProject.name");
    }

    private static String name;
    private MainFrame frame;

    public CloseProject(MainFrame frame)
    {
        super(name);
        this.frame = frame;

        putValue(SMALL_ICON, IconLoader.getIcon("close-project_16.png"));
        putValue(LARGE_ICON_KEY, IconLoader.getIcon("close-project_24.png"));
        // Binds Ctrl+W as the keyboard accelerator wherever this action is installed in a menu.
        putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_W,
                InputEvent.CTRL_MASK));
    }

    public void actionPerformed(ActionEvent e)
    {
        execute();
    }

    public int execute()
    {
        try 
        {

            // A saved model is cleared without asking.
            if (!frame.getFrontEnd().getScanModel().isSaved()) 
            {
                String title = Translator
                        .swap("CloseProject.confirmation");
                String question = Translator
                        .swap("CloseProject.areYouSureYouWantToCloseTheProject");
                String textOnYesButton = Translator
                        .swap("CloseProject.closeProject");
                String textOnNoButton = Translator
                        .swap("CloseProject.keepProject");
                boolean yep = Question.ask(frame, title, question,
                        textOnYesButton, textOnNoButton);

                // Declining leaves the model untouched and counts as a normal result, not a
                // failure.
                if (!yep)
                {
                    return 0;
                }
            }

            ScanModel scanModel = frame.getFrontEnd().getScanModel();
            // This action is passed as the controller that requested the clear.
            scanModel.clearModel(this);

        }
        catch (Exception e)
        {
            // Errors from the save check, the question or the clear all end here. The user sees a
            // status message and a dialog carrying the exception.
            Log.println(Log.ERROR, "CloseProject.execute ()",
                    "could not close project", e);
            StatusDispatcher.print(Translator.swap("Shared.commandFailed"));
            MessageDialog.print(this, Translator
                    .swap("CloseProject.couldNotCloseProject"), e);

            return 1;
        }
        return 0;
    }
}
