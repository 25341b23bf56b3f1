/*
 * Runs a user-written Groovy filter over archi nodes and returns the nodes for which it answers
 * true. loadScript compiles the text and creates one instance. runFilterScripts then visits each
 * node of the current selection or of the whole tree. For each node, createClosures first binds
 * the node accessors to that node, then the script's run method is called. Most accessors also
 * push a matching column function into the extraction table, so a script adds a column for each
 * piece of data it reads.
 */
package jeeb.lib.sketch.extraction;

import groovy.lang.GroovyClassLoader;
import groovy.lang.GroovyObject;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JOptionPane;

import jeeb.lib.defaulttype.Item;
import jeeb.lib.sketch.archi.kernel.ArchiModel;
import jeeb.lib.sketch.extraction.archicontext.FunctionFactory;
import jeeb.lib.structure.ArchiNode;

import org.codehaus.groovy.control.CompilationFailedException;
import org.codehaus.groovy.runtime.MethodClosure;

public class ExtractionGroovyManager {

    
    private ArchiModel model;

    /**
     * When true, runFilterScripts filters only the model's current selection; otherwise it filters
     * every item of the archi tree. It starts false and changes only through setOnSelection.
     */
    private boolean onSelection;
    /**
     * Extraction view whose filter table model receives, through addColumn, a column function for
     * each accessor the script calls.
     */
    private TableExtractionView table;

    public ExtractionGroovyManager(ArchiModel model, TableExtractionView table) {
        this.model = model;
        this.table = table;
        onSelection = false;
    }
    public void setOnSelection(boolean s) {
        onSelection = s;
    }
    
    /**
     * Returns null if the text does not compile or the class cannot be instantiated, after a
     * warning dialog with the stack trace; callers treat null as "already reported". A new class
     * loader is created on each call, so each load compiles the text again.
     */
    public GroovyObject loadScript(String scriptText) {
    
        // Parent is this class's loader, so the script can resolve the application's classes, such
        // as ArchiNode.
        GroovyClassLoader loader = new GroovyClassLoader(this.getClass().getClassLoader());
        Class groovyClass = null;
        try {
            groovyClass = loader.parseClass(scriptText);

        } catch (CompilationFailedException e) {
            e.printStackTrace();
            showWarning("CompilationFailedException in calling groovy script '" + "" + "' Message is:\n" + e.getMessage() + "\n" + prepareStackTrace(e));
        }
        if (groovyClass == null) {
            return null;
        }
        GroovyObject groovyObject = null;
        try {
            groovyObject = (GroovyObject) groovyClass.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
            showWarning("InstantiationException in calling groovy script '" + "" + "' Message is:\n" + e.getMessage() + "\n" + prepareStackTrace(e));
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            showWarning("InstantiationException in calling groovy script '" + "" + "' Message is:\n" + e.getMessage() + "\n" + prepareStackTrace(e));
        }

        return groovyObject;
    }
    
    /**
     * Returns the list of matching nodes, or null if loading failed or the script threw on any
     * node. An empty script gives an empty list, which is not null. scriptText must be non-null
     * because isEmpty is called on it directly.
     */
    public ArrayList<ArchiNode> runFilterScripts(String scriptText) {
        ArrayList<ArchiNode> filteredNodes = new ArrayList<ArchiNode>();
           
            
           if(!scriptText.isEmpty()){ 
            GroovyObject groovyObject = loadScript(scriptText);
            // the script could not be compiled or instantiated, the user was already warned
            if (groovyObject == null) {
                return null;
            }
            
            //run method parameters: none
            Object[] args = {};

            Collection<Item> nodes=null;
            // Items from either source are cast to ArchiNode in the loop below, so both
            // collections must hold only ArchiNode instances.
            if(onSelection){
                nodes = model.getSelection();
            }
            else{
                nodes= model.getArchiTree().getItems();
            }
            for (Item item : nodes) {
              final ArchiNode node = (ArchiNode) item;
              // Must run before invokeMethod on every pass: the accessors capture the current
              // node, so without rebinding the script would keep reading the previous node.
              createClosures(groovyObject, node);
            try {
                Object result = groovyObject.invokeMethod("run", args);               
                
                //result must be Boolean for table filtering to function
                if( (result instanceof Boolean)
                        && (Boolean)result==true){
                    // Only a Boolean true keeps the node; false, null or any other return type
                    // drops it without an error.
                    filteredNodes.add(node);
                }
            } catch (Exception e) {
                // The first exception from any node ends the whole run with null, even if earlier
                // nodes had already matched.
                showWarning("CompilationFailedException in calling groovy script '" + "" + "' Message is:\n" + e.getMessage() + "\n");
                return null;
            }
           }  
           }
            return filteredNodes;
    }
    
    /**
     * Sets one property on the script object for each model attribute key, plus a fixed set of
     * named accessors, each a closure over node. Called with an ArchiNode argument, an accessor
     * reads that node instead, so a script can read a neighbour, e.g. order(bearer()).
     */
    public void createClosures(GroovyObject shell, final ArchiNode node){
          //Access datas
          for (final String keys : model.getAttributeKeys()) {
              // The loop variable is final so the anonymous closure can capture it; each attribute
              // gets its own closure named after its key.
              shell.setProperty(keys, new MethodClosure(shell, keys) {

                  @Override
                  public Object doCall(Object arguments) {

                      // The column's value class comes from the model's attribute type for this
                      // key.
                      addColumn(FunctionFactory.getAttributeFunction(keys, model.getAttributeType(keys).getValueClass()));

                      // A non-null argument is cast to ArchiNode, so passing any other object
                      // makes the script fail with a ClassCastException.
                      if (arguments != null) {
                          return ((ArchiNode) arguments).get(keys);
                      } else {
                          return node.get(keys);
                      }
                  }
              });
          }
          // Unlike the other accessors, type adds no table column; it only returns the type name.
          shell.setProperty("type", new MethodClosure(shell, "type") {

                  @Override
                  public Object doCall(Object arguments) {

                  if (arguments != null) {
                          return ((ArchiNode) arguments).getType().getName();
                      } else {
                          return node.getType().getName();
                      }
                  }
              });
          
          //Add id function to filtering
          shell.setProperty("id", new MethodClosure(shell, "id") {

                  @Override
                  public Object doCall(Object arguments) {

                //add id to model
              addColumn(FunctionFactory.getIdFunction());
                  if (arguments != null) {
                          return ((ArchiNode) arguments).getItemId();
                      } else {
                          return node.getItemId();
                      }
                  }
              });
          
//Add order function to filtering
          shell.setProperty("order", new MethodClosure(shell, "order") {

                  @Override
                  public Object doCall(Object arguments) {

              addColumn(FunctionFactory.getRamificationOrderFunction());
                  if (arguments != null) {
                          return ((ArchiNode) arguments).getOrder();
                      } else {
                          return node.getOrder();
                      }
                  }
              });
          
      //Add position function to filtering
          shell.setProperty("axisPosition", new MethodClosure(shell, "axisPosition") {

                  @Override
                  public Object doCall(Object arguments) {

              addColumn(FunctionFactory.getPositionInAxisFunction());
                  if (arguments != null) {
                          return ((ArchiNode) arguments).getPositionInAxis();
                      } else {
                          return node.getPositionInAxis();
                      }
                  }
              });
                //Add position function to filtering
          shell.setProperty("position", new MethodClosure(shell, "position") {

                  @Override
                  public Object doCall(Object arguments) {

              addColumn(FunctionFactory.getPositionInComplexFunction());
                  if (arguments != null) {
                          return ((ArchiNode) arguments).getPositionInComplex();
                      } else {
                          return node.getPositionInComplex();
                      }
                  }
              });
          //Add ramificationNb function to filtering
          shell.setProperty("ramificationNb", new MethodClosure(shell, "ramificationNb") {

                  @Override
                  public Object doCall(Object arguments) {

              addColumn(FunctionFactory.getRamificationsNumberFunction());
                  if (arguments != null) {
                          return ((ArchiNode) arguments).getRamificationsNumber();
                      } else {
                          return node.getRamificationsNumber();
                      }
                  }
              });
          
          //Add componentNb function to filtering
          shell.setProperty("componentNb", new MethodClosure(shell, "componentNb") {

                  @Override
                  public Object doCall(Object arguments) {

              addColumn(FunctionFactory.getComponentsNumberFunction());
                  if (arguments != null) {
                          return ((ArchiNode) arguments).getLinkedComponentsNumber();
                      } else {
                          return node.getLinkedComponentsNumber();
                      }
                  }
              });
          
          
          
            //Add bearer function to filtering
          shell.setProperty("bearer", new MethodClosure(shell, "bearer") {

                  @Override
                  public Object doCall(Object arguments) {

              addColumn(FunctionFactory.getBearerFunction());
                  if (arguments != null) {
                          return ((ArchiNode) arguments).getBearer();
                      } else {
                          return node.getBearer();
                      }
                  }
              });
            //Add ramifications function to filtering
          shell.setProperty("ramifications", new MethodClosure(shell, "ramifications") {

                  @Override
                  public Object doCall(Object arguments) {

              addColumn(FunctionFactory.getRamificationFunction());
                  if (arguments != null) {
                          return ((ArchiNode) arguments).getRamifications();
                      } else {
                          return node.getRamifications();
                      }
                  }
              });
            
            //Add complex function to filtering
          shell.setProperty("complex", new MethodClosure(shell, "complex") {

                  @Override
                  public Object doCall(Object arguments) {

              addColumn(FunctionFactory.getComplexFunction());
                  if (arguments != null) {
                          return ((ArchiNode) arguments).getComplex();
                      } else {
                          return node.getComplex();
                      }
                  }
              });
             //Add components function to filtering
          shell.setProperty("components", new MethodClosure(shell, "components") {

                  @Override
                  public Object doCall(Object arguments) {

              addColumn(FunctionFactory.getComponentFunction());
                  if (arguments != null) {
                          return ((ArchiNode) arguments).getLinkedComponents();
                      } else {
                          return node.getLinkedComponents();
                      }
                  }
              });
            
              //Add successor function to filtering
          shell.setProperty("successor", new MethodClosure(shell, "successor") {

                  @Override
                  public Object doCall(Object arguments) {

              addColumn(FunctionFactory.getSuccessorFunction());
                  if (arguments != null) {
                          return ((ArchiNode) arguments).getLinkedSuccessor();
                      } else {
                          return node.getLinkedSuccessor();
                      }
                  }
              });
            
              //Add predecessor function to filtering
          shell.setProperty("predecessor", new MethodClosure(shell, "predecessor") {

                  @Override
                  public Object doCall(Object arguments) {

              addColumn(FunctionFactory.getPredecessorFunction());
                  if (arguments != null) {
                          return ((ArchiNode) arguments).getLinkedPredecessor();
                      } else {
                          return node.getLinkedPredecessor();
                      }
                  }
              });

        }
    /**
     * Adds the function to the filter table model, where functions are keyed by name. Repeated
     * calls with the same name, once per node and per use, replace that entry instead of adding
     * more columns.
     */
    public void addColumn(Function function) {

        table.getFilterTableModel().addFunction(function);
       
    }
    
    
    
    
    /**
     * Show a warning message to user.
     *
     * @param message message to show.
     */
    public void showWarning(String message) {
        // The dialog is parented on the facade's top window and blocks until the user dismisses
        // it.
        JOptionPane.showMessageDialog(
                model.getFacade().getTopWindow(),
                message,
                "Groovy-error",
                JOptionPane.WARNING_MESSAGE);
    }
    
    /**
     * Builds the text for the warning: every frame of the exception, then the message of its
     * direct cause only, without that cause's frames or any deeper causes.
     */
    private String prepareStackTrace(Exception e) {
        Throwable exc = e;
        StringBuffer output = new StringBuffer();
        collectTraces(exc, output);
        if (exc.getCause() != null) {
            exc = exc.getCause();
            output.append("caused by::\n");
            output.append(exc.getMessage());
            output.append("\n");

        }
        return output.toString();
    }
    
    /**
     * Appends each stack frame of e on its own line.
     */
    private void collectTraces(Throwable e, StringBuffer output) {
        StackTraceElement[] trace = e.getStackTrace();
        for (int i = 0; i < trace.length; i++) {
            output.append(trace[i].toString());
            output.append("\n");
        }


    }
}
