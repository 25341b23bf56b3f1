package jeeb.workspace.archimede.ecophysio;

import jeeb.workspace.archimede.meteo.Physics;

/**
 * Coffee leaf parameters for the Farquhar model coupled with the BWB
 * stomatal conductance model, with temperature and Leaf Mass per Area corrections.
 */
public class CoffeeFranck
{
    /**
     * set the reference parameters of the Farquhar / BWB model
     */
    public static void getFarquharBWB_Parameters(Farquhar p)
    {
        // Overwrites every value already in p. applyLMA repeats alphac, Vcmax, Pml and Rd as its
        // own constants, so change both places together.
        p.alphac = 0.0619475F;
        p.Vcmax = 3.732635F;
        p.Pml = 2.0612557F;
        p.Rd = 0.05452056F;
        p.teta = 0.9627588F;

        p.au = 31.088997F;
        p.g0 = 0.01437204F; //m/s (in stoma conductance)
        p.d0 = 315.43365F; //g/m3 (in stoma conductance)
    }

    /**
     * apply temperature correction
     */
    static void applyTemperature(Farquhar frq, Leaf F, float Tleaf)
    {
        //Pml - light saturated gross photosynthesis of the leaf
        float pml_ha = 61750f;     //J mol-1
        float pml_Tref = 25f;      //°C
        float pml_ds = 621f;       //J mol-1 K-1
        float pml_hd = 185600f;    //J mol-1
        //Vc - макс. скорость карбоксилирования для листа
        float vcm_ha = 52750f;     //J mol-1
        float vcm_Tref = 25f;      //°C
        float vcm_ds = 669f;       //J mol-1 K-1
        float vcm_hd = 202600f;    //J mol-1
        float Rd_dha = 46.39f;     //kJ mol-1
        float Rd_c = 18.72f;       //c = ln k0
        float Gamma_dha = 37.83f;  //kJ mol-1
        float Gamma_c = 19.02f;
        float Kc_dha = 79.43f;     //kJ mol-1
        float Kc_c = 38.05f;
        float Ko_dha = 36.38f;     //kJ mol-1
        float Ko_c = 20.30f;
        System.out.println(frq.Kc);
        // Kc, Ko and Gamma are set outright. Rd, Vcmax and Pml are multiplied in place, so calling
        // this twice compounds their factors.
        frq.Kc = Kx_vs_Tk(Tleaf, Kc_c, Kc_dha);
        frq.Ko = Kx_vs_Tk(Tleaf, Ko_c, Ko_dha);
        frq.Gamma = (Kx_vs_Tk(Tleaf, Gamma_c, Gamma_dha) * 1.026f);
        frq.Rd *= Kx_vs_Tk(Tleaf, Rd_c, Rd_dha);
        frq.Vcmax *= Vc_Pm_vs_Tk(Tleaf, vcm_Tref, vcm_ds, vcm_ha, vcm_hd);
        frq.Pml *= Vc_Pm_vs_Tk(Tleaf, pml_Tref, pml_ds, pml_ha, pml_hd);
    }

    /**
     * temperature correction Arrhenius (особ. для фотосинтеза)
     * @param temperatureC in °C
     * @param c (= lnk0)
     * @param dha in kJ mol-1
     */
    public static float Kx_vs_Tk(float temperatureC, float c, float dha)
    {
        // Kx_vs_Tk expects dha in kJ, so R is in kJ; Vc_Pm_vs_Tk expects J, so its R is 8.31.
        // Example at 25 °C (about 298.15 K) for Kc: 38.05 - 79.43 / 2.478 = 5.99, and exp gives
        // about 400.
        float R = 0.00831f; //kJ K-1 mol-1
        float Tk = Physics.toKelvin(temperatureC);
        return (float) Math.exp(c - dha / (R * Tk));
    }

    /**
     * effect of temperature on Vcmax and on Pml
     * @param temperatureC in °C
     * @param temperatureCref reference temperature in °C
     * @param Ha,Hd in Дж/моль, DS in Дж/моль*К
     */
    static float Vc_Pm_vs_Tk(float temperatureC, float temperatureCref,
            float DS, float Ha, float Hd)
    {
        float R = 8.31f; //Дж/К/моль
        float tK = Physics.toKelvin(temperatureC);
        float tKref = Physics.toKelvin(temperatureCref);
        // The numerator is fixed by tKref and the denominator by tK. At tK == tKref both match and
        // the Arrhenius exponent is 0, so the factor is exactly 1.
        float var = (float) (1.0 + Math.exp((DS * tKref - Hd) / (R * tKref)));
        var = (float) (var / (1.0 + Math.exp((DS * tK - Hd) / (R * tK))));
        var = (float) (var * Math.exp((Ha / (R * tKref)) * (1.0 - tKref / tK)));
        return var;
    }

    /**
     * apply Leaf Mass per Area correction
     */
    static void applyLMA(Farquhar frq, Leaf F)
    {
        float LMA_ref = 15.3262F;
        float alphac = 0.0619475F;
        float Vcmax = 3.732635F;
        float Pml = 2.0612557F;
        float Rd = 0.05452056F;

        //1) ? temperature is applied before LMA ?

        frq.au *= (LMA_ref / F.LMA);

        frq.alphac = alphac * (LMA_ref / F.LMA);
        // Rd, Vcmax and Pml grow with absolute LMA, while alphac and au follow LMA_ref / LMA.
        // Example: LMA 15 gives alphac 0.0619475 * 1.0218 = 0.0633.
        frq.Rd = Rd * F.LMA;
        frq.Vcmax = Vcmax * F.LMA;

        frq.Pml = Pml * F.LMA;
    }
}
