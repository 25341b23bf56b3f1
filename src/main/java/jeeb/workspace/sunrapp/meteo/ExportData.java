/*
 * Holds the inputs for one run, from one of two sources: sky-generator settings (latitude,
 * clearness, time range and step) or meteo records read from a file with their range, step and
 * latitude. Each setter fills only its own fields and sets meteoFile to say which source applies.
 * Fields belonging only to the other source keep whatever value they had.
 */
package jeeb.workspace.sunrapp.meteo;

import java.util.ArrayList;

import jeeb.lib.archimed1.util.Time;

/**
 * Stores the input meteo data, either generated or read from a meteo file.
 */
public class ExportData {

    public float latitude_rad;
    public float clearness;
    public Time timeStart;
    public Time timeStop;
    public float timeStep;
    public boolean meteoFile;
    public ArrayList<MeteoDataSunR> listData;

    public ExportData() {
    }

    /**
     * Leaves listData unchanged, so callers should check meteoFile before reading it.
     */
    public void setGeneratorData(float latitude, float clearness, Time timeStart, Time timeStop,
                                 float timeStep) {
        this.latitude_rad = latitude;
        this.clearness = clearness;
        this.timeStart = timeStart;
        this.timeStop = timeStop;
        this.timeStep = timeStep;
        this.meteoFile = false;
    }

    /**
     * Leaves clearness unchanged; listData is stored as given, so later changes to that list show
     * through here.
     */
    public void setMeteoFileData(ArrayList<MeteoDataSunR> listData, Time timeStart, Time timeStop,
                                 float timeStep, float lat) {
        this.latitude_rad = lat;
        this.listData = listData;
        this.timeStart = timeStart;
        this.timeStop = timeStop;
        this.timeStep = timeStep;
        this.meteoFile = true;
    }

}
