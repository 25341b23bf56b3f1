/*
 * Prints a half-hourly temperature curve for consecutive days. For each day, expand copies that
 * day's parameters, the next day's minimum and the sunset temperature ts into shared fields. It
 * then samples getTemperature, which splits the day at hmin, hmax and hs into night cooling, a
 * sine rise, a sine fall and evening cooling toward the next minimum.
 */
package jeeb.workspace.archimedes.simulation;

import java.util.ArrayList;

public class TemperatureModel {

	float hmin; // hour of the minimum temperature, start of the rising phase
	float hmax; // hour of the maximum temperature, end of the rising phase
	float hs; // sunset hour
	float hminNext;
	float tmin;
	float tminNext;
	float tmax;
	float ts,tsPrev;
	float coeff;
	float zClearness;

	ArrayList<TemperatureDaily> params = new ArrayList<TemperatureDaily>();

	public TemperatureModel(ArrayList<TemperatureDaily> prms)
	{
		params = prms;
	}

	public void expand()
	{
		for(int doy = 0;doy<params.size();doy++)
		{
			coeff = params.get(doy).coeff;
			zClearness = params.get(doy).zClearness;
			tmin = params.get(doy).tmin;
			tmax = params.get(doy).tmax;
			hmin = params.get(doy).hmin;
			hmax = params.get(doy).hmax;
			hs = params.get(doy).hs;
			// The last day has no following day, so its own minimum and its hour serve as the next
			// ones.
			if(doy == params.size()-1)
				{
				hminNext = params.get(doy).hmin;
				tminNext = params.get(doy).tmin;
				}
			else
			{
			hminNext = params.get(doy+1).hmin;
			tminNext = params.get(doy+1).tmin;
			}
			// Sunset temperature between tmax and the next minimum. For example, tmax 15, next
			// minimum 8 and coeff 0.3 give 15 - 0.3*7 = 12.9.
			ts = tmax - coeff*(tmax-tminNext);			
			// The first day has no previous sunset, so its night phase cools from its own ts.
			if(doy == 0)
				tsPrev = ts;
		
			for(float h=0;h<24;h+=0.5)
			{
				float temp = getTemperature(h);
				System.out.println((doy*24+h)+"\t"+temp);
			}
			// Set after sampling, so that the next day's phase A starts from this day's sunset
			// temperature.
			tsPrev = ts;
		}

	}

	public float getTemperature(float hourDec)
	{
		if(hourDec < hmin)
			return phaseA(hourDec);

		if(hourDec < hmax)
			return phaseB(hourDec);

		if(hourDec < hs)
			return phaseC(hourDec);

		return phaseD(hourDec);
	}

	public float getTs() {
		return ts;
	}
	
	private float phaseA(float hourDec)
	{
		float delta = (float)Math.pow(((24-hs)+hourDec)/((24-hs+hmin)),zClearness);
		float temperature = tsPrev - (tsPrev-tmin)*delta;
		return temperature;
	}

	private float phaseB(float hourDec)
	{
		float temperature = tmin;
		// Gives tmin at hmin and tmax at hmax, because the sine runs from -1 to 1.
		temperature += (tmax-tmin)/2*(1+Math.sin(Math.PI*((hourDec-hmin)/(hmax-hmin)-0.5)));
		return temperature;
	}

	private float phaseC(float hourDec)
	{
		float temperature = ts;
		// Gives tmax at hmax and ts at hs.
		temperature += (tmax-ts)*(Math.sin(0.5*Math.PI*((1+(hourDec-hmax)/(hs-hmax)))));
		return temperature;
	}

	private float phaseD(float hourDec)
	{
		float delta = (float)Math.pow((hourDec-hs)/((hminNext+24-hs)),zClearness);
		float temperature = ts + (tminNext-ts)*delta;
		return temperature;
	}


	public static void main(String args[])
	{
		float[] tmins = {6,8,4,5,6};
		float[] tmaxs ={15,12,18,15,14};
		float[] hmins = {6,8,5,6,7};
		float[] hmaxs = {15,15,15,15,15};
		float hs = 19;
		float c = 0.3f;
		float z = 0.5f;

		ArrayList<TemperatureDaily> prms = new ArrayList<TemperatureDaily>();

		for(int d=0;d<tmins.length;d++)
		{
			prms.add(new TemperatureDaily(tmins[d],tmaxs[d],hmins[d],hmaxs[d],hs,c,z));
		}

		TemperatureModel model = new TemperatureModel(prms);
		model.expand();
	}
}
