/*
 * Declares an empty public class with no fields or methods.
 */
package jeeb.lib.growth.test;

public class TestGrowth {

}
