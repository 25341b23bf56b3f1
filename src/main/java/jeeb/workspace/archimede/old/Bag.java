package jeeb.workspace.archimede.old;

//base class for bag implementations
public abstract class Bag {
}
