package jeeb.workspace.sunrapp.photovoltaics;

/**
 * Electricity production calculated by the one diode model.
 */
public class ElectricityProduction {
  // constants

  private static final double q = 1.602e-19f; // electron charge, C
  private static final double kB = 1.381e-23f; // Boltzmann's constant, J/K

  // parameters

  public float i0; // saturation current, A
  public float iL; // photocurrent, A
  public float a; // ideality factor, V
  public float rSH; // shunt resistance, Ohm
  public float rS; // series resistance, Ohm

  // + all variables

  public int cellsNbr; // number of cells connected in series, 1
  public float diodeQuality; // number between 1 (ideal silicon cell) and 5
  // (organic material), 1
  public float iSC; // short circuit current of the panel, A
  public float vOC; // open circuit voltage of the panel, V
  public float iMPP; // current of the panel at MPP, A
  public float vMPP; // voltage of the panel at MPP, V
  public float muVOCref; // linear change of vOC as a function of the
  // temperature, V/K
  public float muISCref; // linear change of iSC as a function of the
  // temperature, A/K
  public float rSHinitial; // shunt resistance of the panel, Ohm
  public float cS; // % of shunt resistance of the panel used to initialise
  // rS, 1
  public float cSH; // % of shunt resistance of the panel used to initialise
  // rSh, 1
  public float NOCT; // Nominal operating cell temperature, °C
  private int uc; // convective loss, W/m²
  private float uv; // convective loss, W/(m/s).m²

  /**
   * The constructor.
   */
  public ElectricityProduction() {
  }

  /**
   * The constructor.
   */
  public ElectricityProduction(int _cellsNbr, float _diodeQuality, float _iSC,
      float _vOC, float _iMPP, float _vMPP, float _muVOCref,
      float _muISCref, float _rSHinitial, float _cS, float _cSH) {
    cellsNbr = _cellsNbr;
    diodeQuality = _diodeQuality;
    iSC = _iSC;
    vOC = _vOC;
    iMPP = _iMPP;
    vMPP = _vMPP;
    muVOCref = _muVOCref;
    muISCref = _muISCref;
    rSHinitial = _rSHinitial;
    cS = _cS;
    cSH = _cSH;
    // uc, uv and NOCT have no setter. The default constructor leaves them at 0 until setValues
    // runs.
    uc = 15;
    uv = 3f;
    NOCT = 45; // in °C

    // init values if needed
    initValues();
  }

  /**
   * The constructor.
   */
  public ElectricityProduction(int _cellsNbr, float _diodeQuality, float _iSC,
      float _vOC, float _iMPP, float _vMPP, float _muVOCref,
      float _muISCref, float _rSHinitial, float _cS, float _cSH, float _i0,
      float _iL, float _a, float _rSH, float _rS) {
    cellsNbr = _cellsNbr;
    diodeQuality = _diodeQuality;
    iSC = _iSC;
    vOC = _vOC;
    iMPP = _iMPP;
    vMPP = _vMPP;
    muVOCref = _muVOCref;
    muISCref = _muISCref;
    rSHinitial = _rSHinitial;
    cS = _cS;
    cSH = _cSH;
    i0 = _i0;
    iL = _iL;
    a = _a;
    rS = _rS;
    rSH = _rSH;
    // Model parameters are taken as given here, so initValues is not called.
    uc = 15;
    uv = 3f;
    NOCT = 45; // in °C
  }

  /**
   * Are all values defined?
   */
  public boolean isDefine() {
    if (Float.valueOf(i0) == null || Float.valueOf(iL) == null
        || Float.valueOf(a) == null || Float.valueOf(rSH) == null
        || Float.valueOf(rS) == null || Integer.valueOf(cellsNbr) == null
        || Float.valueOf(diodeQuality) == null || Float.valueOf(iSC) == null
        || Float.valueOf(vOC) == null || Float.valueOf(iMPP) == null
        || Float.valueOf(vMPP) == null || Float.valueOf(muVOCref) == null
        || Float.valueOf(muISCref) == null
        || Float.valueOf(rSHinitial) == null || Float.valueOf(cS) == null
        || Float.valueOf(cSH) == null || Float.valueOf(NOCT) == null
        || Integer.valueOf(uc) == null || Float.valueOf(uv) == null)
      return (false);
    else
      return (true);
  }

  /**
   * Set all values.
   */
  public void setValues(int _cellsNbr, double _diodeQuality, double _iSC,
      double _vOC, double _iMPP, double _vMPP,
      double _muVOCref, double _muISCref, double _rSHinitial, double _cS,
      double _cSH, double _i0, double _iL, double _a, double _rSH, double _rS) {
    cellsNbr = _cellsNbr;
    diodeQuality = (float) _diodeQuality;
    iSC = (float) _iSC;
    vOC = (float) _vOC;
    iMPP = (float) _iMPP;
    vMPP = (float) _vMPP;
    muVOCref = (float) _muVOCref;
    muISCref = (float) _muISCref;
    rSHinitial = (float) _rSHinitial;
    cS = (float) _cS;
    cSH = (float) _cSH;
    i0 = (float) _i0;
    iL = (float) _iL;
    a = (float) _a;
    rS = (float) _rS;
    rSH = (float) _rSH;
    // Like the second constructor, this does not recompute a, i0, iL or rS.
    uc = 15;
    uv = 3f;
    NOCT = 45; // in °C
  }

  /**
   * Init the parameters.
   */
  private void initValues() {
    // 25 °C in kelvin; temperatures in the diode law must be absolute.
    float tRef = 298.15f;
    // init values if needed
    a = (float) idealityFactor(cellsNbr, diodeQuality, tRef);
    iL = iSC;
    // Open-circuit point with iL = iSC, dropping the -1 and the shunt term. With iSC = 8, vOC = 37
    // and a = 1.542, exp(-24) is about 3.8e-11, so i0 is about 3.0e-10 A.
    i0 = (float) (iSC * Math.exp(-vOC / a)); // it is simplified
    // Solves the MPP point of the diode law without shunt current for rS. It needs iL > iMPP and
    // i0 > 0, otherwise the log gives NaN. a and i0 must be set above first.
    rS = (float) (a * Math.log((iL - iMPP) / i0)
        - vMPP) / iMPP; // Logarithmic approx
  }

  /**
   * Get the IV (I-V curve).
   */
  public static float getIVcurve(double i, double v, double i0, double iL,
      double rSH, double rS, double a) {
    // Gives the current the model predicts for a trial (i, v). The point lies on the curve when
    // the result equals i.
    float result =
        (float) (iL - i0 * (Math.exp((v + i * rS) / a) - 1) - (v + i * rS)
            / rSH);
    return (result);
  }

  /**
   * To apply the Lo Brano method.
   */
  public void loBranoMethod() {
    // Starting slopes as fractions of vOC/iSC. For 37 V and 8 A that ratio is 4.625 Ohm.
    float rSO = cS * vOC / iSC;
    float rSHO = cSH * vOC / iSC;
    rSH = rSHO;

    // Fixed 1000 x 1000 passes with no convergence test. Each inner step feeds the values just
    // computed into the next call, so i0, iL, rSH and a must keep this order. rS is refreshed only
    // once per outer pass, and before the first one it holds whatever initValues or a constructor
    // left.
    for (int j = 0; j < 1000; j++) {
      for (int i = 0; i < 1000; i++) {
        i0 = condition23(iL, rSH, iMPP, vMPP, rS, a);
        iL = condition31(i0, iSC, rS, rSH, a);
        rSH = condition52(i0, iSC, rS, a, rSHO);
        a = condition42(i0, iL, rSH, vOC);
      }
      rS = condition51(i0, rSH, a, rSO, vOC);
    }
  }

  /**
   * To get the ideality factor.
   */
  private double idealityFactor(int n, float diodeQuality, float tC) {
    // n*kB*T/q in volts. With 60 cells, quality 1 and 298.15 K, kB*T/q is about 0.0257 V, so a is
    // about 1.54 V.
    double result = (n * diodeQuality * tC * kB / q);
    return (result);
  }

  /**
   * To validate the initial values for each parameter.
   */
  public void validateValues() {
    float value;
    value = condition1(iL, i0, iSC, rS, rSH, a);
    System.out.println("iSC CONST = " + value);
    value = condition2(i0, rSH, a, vOC);
    System.out.println("iL CONST = " + value);

    float impp = condition3(i0, iL, iMPP, rSH, rS, a, vMPP);
    System.out.println("iMPP CONST = " + impp);
    float dimppvi = condition4(i0, iMPP, rSH, rS, a, vMPP);
    // At the MPP dP/dV = 0, so I + V*dI/dV = 0 and V = I / (-dI/dV). condition4 returns -dI/dV.
    float vmpp = impp / dimppvi;
    System.out.println("VMPP CONST = " + vmpp);

    value = condition11(iL, i0, iSC, rS, a);
    System.out.println("rSH (1) = " + value);
    value = condition12(iL, i0, vOC, a);
    System.out.println("rSH (2) = " + value);
    value = condition13(iL, i0, iMPP, vMPP, rS, a);
    System.out.println("rSH (3) = " + value);
    value = condition14(iL, i0, iMPP, vMPP, rS, a);
    System.out.println("rSH (4) = " + value);

    value = condition21(iL, iSC, rS, rSH, a);
    System.out.println("i0 (1) = " + value);
    value = condition22(iL, rSH, vOC, a);
    System.out.println("i0 (2) = " + value);
    value = condition23(iL, rSH, iMPP, vMPP, rS, a);
    System.out.println("i0 (3)= " + value);
    value = condition24(iL, rSH, iMPP, vMPP, rS, a);
    System.out.println("i0 (4)= " + value);

    value = condition31(i0, iSC, rS, rSH, a);
    System.out.println("iL (1) = " + value);
    value = condition32(i0, rSH, vOC, a);
    System.out.println("iL (2) = " + value);
    value = condition33(i0, rSH, iMPP, vMPP, rS, a);
    System.out.println("iL (3)= " + value);

    value = condition41(i0, iL, iSC, rS, rSH);
    System.out.println("a (1) = " + value);
    value = condition42(i0, iL, rSH, vOC);
    System.out.println("a (2) = " + value);
    value = condition43(i0, iL, rSH, iMPP, vMPP, rS);
    System.out.println("a (3) = " + value);
    System.out.println(" - - - - - - ");
  }

  // ------------- Equations to get initial values -------------

  /**
   * Equations to get initial values, eq(1-1).
   */
  private float condition11(float iL, float i0, float iSC, float rS, float a) {
    // Short-circuit point (v = 0, i = iSC) of the diode law solved for rSH. The condition1x, 2x,
    // 3x and 4x methods rearrange the same law at short circuit, open circuit and MPP.
    float exponent = (float) Math.exp((iSC * rS) / a);
    float rSH = (iSC * rS) / (iL - iSC - i0 * (exponent - 1));
    return (rSH);
  }

  /**
   * Equations to get initial values, eq(1-2).
   */
  private float condition12(float iL, float i0, float vOC, float a) {
    float exponent = (float) Math.exp(vOC / a);
    float rSH = vOC / (iL - i0 * (exponent - 1));
    return (rSH);
  }

  /**
   * Equations to get initial values, eq(1-3).
   */
  private float condition13(float iL, float i0, float iMPP, float vMPP,
      float rS, float a) {
    float exponent = (float) Math.exp((vMPP + iMPP * rS) / a);
    float rSH =
        (vMPP + iMPP * rS) / (iL - iMPP - i0 * (exponent - 1));
    return (rSH);
  }

  /**
   * Equations to get initial values, eq(1-4).
   */
  private float condition14(float iL, float i0, float iMPP, float vMPP,
      float rS, float a) {
    // Uses the MPP derivative condition rather than the MPP point itself.
    float exponent = (float) Math.exp((iMPP * rS + vMPP) / a);
    float rSH =
        (vMPP - iMPP * rS)
            / (iMPP + (i0 * exponent * (iMPP * rS - vMPP) / a));
    return (rSH);
  }

  /**
   * Equations to get initial values, eq(2-1).
   */
  private float condition21(float iL, float iSC, float rS, float rSH, float a) {
    float exponent = (float) Math.exp(iSC * rS / a);
    float i0 = (iL - iSC - (iSC * rS) / rSH) / (exponent - 1);
    return (i0);
  }

  /**
   * Equations to get initial values, eq(2-2).
   */
  private float condition22(float iL, float rSH, float vOC, float a) {
    float exponent = (float) Math.exp((vOC) / a);
    float i0 =
        (iL - (vOC / rSH)) / (exponent - 1);
    return (i0);
  }

  /**
   * Equations to get initial values, eq(2-3).
   */
  private float condition23(float iL, float rSH, float iMPP, float vMPP,
      float rS, float a) {
    float exponent = (float) Math.exp((vMPP + iMPP * rS) / a);
    float i0 =
        (iL - iMPP - ((vMPP + iMPP * rS) / rSH)) / (exponent - 1);
    return (i0);
  }

  /**
   * Equations to get initial values, eq(2-4).
   */
  private float condition24(float iL, float rSH, float iMPP, float vMPP,
      float rS, float a) {
    float exponent = (float) Math.exp((iMPP * rS + vMPP) / a);
    float i0 =
        (a * (iMPP * (1 + rS / rSH) - vMPP / rSH))
            / (exponent * (vMPP - iMPP * rS));
    return (i0);
  }

  /**
   * Equations to get initial values, eq(3-1).
   */
  private float condition31(float i0, float iSC, float rS, float rSH, float a) {
    float exponent = (float) Math.exp(iSC * rS / a);
    float iL = (iSC) + i0 * (exponent - 1) + (iSC) * rS / rSH;
    return (iL);
  }

  /**
   * Equations to get initial values, eq(3-2).
   */
  private float condition32(float i0, float rSH, float vOC, float a) {
    float exponent = (float) Math.exp((vOC) / a);
    float iL = i0 * (exponent - 1) + (vOC / rSH);
    return (iL);
  }

  /**
   * Equations to get initial values, eq(3-3).
   */
  private float condition33(float i0, float rSH, float iMPP, float vMPP,
      float rS, float a) {
    float exponent = (float) Math.exp((vMPP + iMPP * rS) / a);
    float iL =
        (iMPP) + i0 * (exponent - 1) + (vMPP + iMPP * rS)
            / rSH;
    return (iL);
  }

  /**
   * Equations to get initial values, eq(4-1).
   */
  private float condition41(float i0, float iL, float iSC, float rS, float rSH) {
    // The log argument must be positive, and equal to 1 it makes ln zero and divides by zero.
    float ln =
        (float) Math.log((iL - iSC - iSC * rS / rSH) / i0 + 1);
    float a = (iSC * rS) / ln;
    return (a);
  }

  /**
   * Equations to get initial values, eq(4-2).
   */
  private float condition42(float i0, float iL, float rSH, float vOC) {
    float ln =
        (float) Math.log((iL - (vOC / rSH)) / i0 + 1);
    float a = (vOC) / ln;
    return (a);
  }

  /**
   * Equations to get initial values, eq(4-3).
   */
  private float condition43(float i0, float iL, float rSH, float iMPP,
      float vMPP, float rS) {
    float ln =
        (float) Math.log((iL - iMPP - ((vMPP + iMPP * rS) / rSH))
            / i0 + 1);
    float a = (vMPP + iMPP * rS) / ln;
    return (a);
  }

  /**
   * Equations to get initial values, eq(5-1).
   */
  private float condition51(float i0, float rSH, float a, float rSO, float vOC) {
    // Updates rS from the slope rSO at open circuit, with the current i0, rSH and a.
    float exponential = (float) Math.exp(vOC / a);
    float rS =
        ((rSO * (i0 * exponential / a + 1 / rSH) - 1) / ((i0 * exponential
            / a) + (+1 / rSH)));
    return (rS);
  }

  /**
   * Equations to get initial values, eq(5-2).
   */
  private float condition52(float i0, float iSC, float rS, float a, float rSHO) {
    // Updates rSH from the slope rSHO at short circuit. The denominator changes sign when i0*(rSHO
    // - rS)*exponential/a passes 1.
    float exponential = (float) Math.exp(iSC * rS / a);
    float rSH =
        ((rSHO - rS) / (1 + ((i0 * (rS - rSHO) * exponential) / a)));
    return (rSH);
  }

  // ------------- Boundary conditions -------------

  /**
   * Strict equations, eq(1).
   */
  private float condition1(float iL, float i0, float iSC, float rS, float rSH,
      float a) {
    float iSCresult =
        (float) (iL - i0 * (Math.exp((iSC * rS) / a) - 1) - iSC
            * rS / rSH);
    return (iSCresult);
  }

  /**
   * Strict equations, eq(2).
   */
  private float condition2(float i0, float rSH, float a, float vOC) {
    float iLresult =
        (float) (i0 * (Math.exp((vOC) / a) - 1) + vOC / rSH);
    return (iLresult);
  }

  /**
   * Strict equations, eq(3).
   */
  private float condition3(float i0, float iL, float iMPP, float rSH,
      float rS, float a, float vMPP) {
    float iMPPresult =
        (float) (iL - i0
            * (Math.exp((vMPP + iMPP * rS) / a) - 1)
            - ((vMPP + iMPP * rS) / rSH));
    return (iMPPresult);
  }

  /**
   * Strict equations, eq(4).
   */
  private float condition4(float i0, float iMPP, float rSH, float rS, float a,
      float vMPP) {
    float exponent = (float) Math.exp((vMPP + iMPP * rS) / a);
    // Implicit derivative of I = iL - i0*(exp((V+I*rS)/a)-1) - (V+I*rS)/rSH with respect to V,
    // returned with a positive sign.
    float diMPPv = (i0 * exponent / a + 1 / rSH)
        / (1 + i0 * rS * exponent / a + rS / rSH);
    return (diMPPv);
  }

  /**
   * Strict equations, eq(5).
   */
  private float condition5(float vOCtc, float vOCref, float muVoc, float tref) {
    float tc = ((vOCtc - vOCref) / muVoc) + tref;
    return (tc);
  }

  // ------------- Non-strict equations -------------

  /**
   * Non-strict equations for the IL (photocurrent), eq(13).
   */
  public static float getIL(float s, float sRef, float iLref, float muISC,
      float tc, float tRef) {
    // muISC is relative per kelvin. With s = 800, sRef = 1000, iLref = 8, muISC = 0.0005 and 20 K
    // above tRef, the result is 0.8*(8 + 0.08) = 6.464 A.
    float iL = s / sRef * (iLref + muISC * (tc - tRef) * iLref);
    return (iL);
  }

  /**
   * Non-strict equations for the ideality factor, eq(14).
   */
  public static float getA(float aRef, float tc, float tRef) {
    // a scales with absolute temperature, so both arguments must be in kelvin.
    float a = aRef * (tc / tRef);
    return (a);
  }

  /**
   * Get the gap.
   */
  public static float getEGAP(float tc, float tRef, float egapRef, float c) {
    float egap = egapRef * (1 - (c * (tc - tRef)));
    return (egap);
  }

  /**
   * Non-strict equations for the I0, eq(15).
   */
  public static float getI0(float i0ref, float tc, float tRef) {
    float egapRef = 1.794e-19f; // for Si, in Joules
    float c = 0.0002677f; // for Si
    float egap = getEGAP(tc, tRef, egapRef, c);
    // Both gap energies are in joules, and tc and tRef must be in kelvin. The gap shrinks linearly
    // by c per kelvin.
    float exponent = (float) Math.exp(egapRef / (kB * tRef) - egap / (kB * tc));
    float i0 = tc / tRef;
    // This is i0 = (tc/tRef)^3 * i0ref * exponent, because the first factor is already tc/tRef.
    // For tc/tRef = 1.1 the cube is 1.331. At tc = tRef both factors are 1, so i0 = i0ref.
    i0 *= i0 * i0 * i0ref * exponent;
    return (i0);
  }

  /**
   * Non-strict equations for the resistance in shunt, eq(16).
   */
  public static float getrSH(float s, float sRef, float rSHRef) {
    float a = rSHRef * (sRef / s);
    return (a);
  }

  /**
   * Non-strict equations for the resistance in series, eq(17).
   */
  public static float getrS(float rSref) {
    return (rSref);
  }

  /**
   * Non-strict equations for the open circuit voltage, eq(18).
   */
  public static float getVOC(float vOC, float muVOC, float tc, float tRef,
      float a, float s, float sRef) {
    // muVOC is relative per kelvin. s must be positive, since log(0) is -infinity.
    float result =
        muVOC * (tc - tRef) * vOC + vOC + a * (float) (Math.log(s / sRef));
    return (result);
  }

  /**
   * Non-strict equations for the short circuit current, eq(19).
   */
  public static float getISC(float iSC, float muISC, float tc, float tRef,
      float s, float sRef) {
    // The irradiance term is scaled by s/sRef, but the temperature term is not.
    float result =
        iSC * (s) / sRef + muISC * (tc - tRef) * iSC;
    return (result);
  }

  /**
   * Get the temperature of the cell related to ambient temperature,
   * irradiation and wind speed by using the NOCT coefficient.
   */
  private float getTemperature(float tAmb, float windSpeed, float s,
      float efficiency, float h) {
    float u = getLosses(windSpeed, h);
    // tAmb and the result are in °C, and the caller adds 273.15. NOCT is rated at 800 W/m² and 20
    // °C ambient. With NOCT 45, s = 800 and no wind, u = 15, so the rise is 25*9.5/15, about 15.8
    // K, times (1 - efficiency).
    float tCell =
        (NOCT - 20.f) * s / 800.f * (9.5f / u) * (1 - efficiency) + tAmb;

    return (tCell);
  }

  /**
   * Get the losses by the temperature.
   */
  private float getLosses(float windSpeed, float h) {
    // Convert the input windSpeed (m/s) wind speed reported at 10 meters in
    // an the open field to a roof top conditions.
    float u = (float) (windSpeed * Math.log(h / 0.3) / Math.log(10.f / 0.3));
    u = uc + uv * u;
    return (u);
  }

  /**
   * Calculate the productivity for the PV panel.
   */
  public float computeProductivity(float s, float sRef, float panelArea,
      float tAglobal, float tAmbiant, float windSpeed, float h) {
    // get efficiency
    float efficiency = vMPP * iMPP / (panelArea * sRef * 0.9f);

    // get the cell temperature
    float tc = getTemperature(tAmbiant, windSpeed, s, efficiency, h) + 273.15f;
    float tRef = 298.15f; // it is referred at 25°C

    // get parameters
    float a2 = getA(a, tc, tRef);
    float i02 = getI0(i0, tc, tRef);
    float iL2 = getIL(s, sRef, iL, muISCref, tc, tRef);
    float rSH2 = getrSH(s, sRef, rSH);
    float rS2 = getrS(rS);

    getVOC(vOC, muVOCref, tc, tRef, a2, s, sRef);
    getISC(iSC, muISCref, tc, tRef, s, sRef);

    // get the electrical power
    float nuMPPref = vMPP * iMPP / (panelArea * 1000.f);
    float muPower = -0.00409f; // -0.409 %/K
    float nuMPP = nuMPPref * (1 + muPower * (tc - tRef));
    float pMPP = panelArea * (nuMPP * s); // W

    // ----------------------------------------------------
    // Use the power losses during transport
    float iSH = (vMPP + rS2 * iMPP) / rSH2;
    float iD = (float) (i02 * (Math.exp((vMPP + rS2 * iMPP) / a2) - 1));
    float idc = iL2 - iSH - iD;
    // Clamped so the cable and converter losses below are never negative.
    if (idc < 0)
      idc = 0;

    // cable losses
    float rc = 0.1f; // in Ohm
    int number12Litze = 1;
    int cableL = 1;
    float pd1 = idc * idc * rc * number12Litze * cableL;

    // update
    pMPP = pMPP - pd1;

    // -----------------------------------------------------
    float productivity = pMPP;

    // Converter transformer'efficiency losses (proportional to the idc)
    float pd3 = 0.00339f; // loss of 0.339 %
    // Grows with the square of idc. With idc = 8 it is 64*70*0.00339, about 15.2 W.
    pd3 = idc * idc * 70f * pd3;
    productivity = productivity - pd3;

    // Return
    return (productivity);
  }
}
