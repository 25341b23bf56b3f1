/*
 * One meteo record: year, day, decimal hour, rGh, rDh, temperature and wind speed, stored as
 * given, plus a Time built from year, day and hour that the parser uses for ordering and
 * selection.
 */
package jeeb.workspace.sunrapp.meteo;

import jeeb.lib.archimed1.util.Time;

public class MeteoDataSunR {

    public int year, day;
    public Time date;
    public float hour;
    public float rGh, rDh, temperature, windSpeed;

    public MeteoDataSunR(int year, int day, float hour, float rGh, float rDh, float temperature,
                         float windSpeed) {
        this.date = new Time(year, day, hour);

        this.year = year;
        this.day = day;
        this.hour = hour;
        this.rGh = rGh;
        this.rDh = rDh;
        this.temperature = temperature;
        this.windSpeed = windSpeed;
    }
}
