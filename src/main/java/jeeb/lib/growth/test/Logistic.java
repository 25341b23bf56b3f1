/*
 * Evaluates the logistic curve A / (1 + e^(-B(t - C))), either from parameters held by an instance
 * or from parameters passed to the static form.
 */
package jeeb.lib.growth.test;

public class Logistic {

    double A;
    double B;
    double C;

    public Logistic(double a, double b, double c) {
        A = a;
        B = b;
        C = c;
    }

    public double getValue(double time) {
        // A is the ceiling, C the time of half that value, B the steepness.
        return A / (1. + Math.exp(-B * (time - C)));
    }

    public static double getValue(double A, double B, double C, double time) {
        return A / (1. + Math.exp(-B * (time - C)));
    }

    public void setParameters(double a, double b, double c) {
        A = a;
        B = b;
        C = c;
    }

}
