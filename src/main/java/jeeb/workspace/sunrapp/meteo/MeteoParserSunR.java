/*
 * Reads a tab-separated meteo file into MeteoDataSunR records, one per valid line, in file order.
 * Call run() first to fill the list. searchBoundsTime() then derives the earliest time, the latest
 * time and the average step, which the three getters return. boundsTimeSelection() filters the
 * same list by day of year. Until searchBoundsTime() runs, the getters return null, null and 0.
 */
package jeeb.workspace.sunrapp.meteo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import jeeb.lib.archimed1.util.Time;
import jeeb.lib.util.Check;

/**
 * Parser for a tab-separated meteo file, storing the read meteo data.
 */
public class MeteoParserSunR {

    /**
     * Filled only by run(). getMeteo() returns this same list, so a caller's changes affect later
     * selections.
     */
    ArrayList<MeteoDataSunR> meteo;
    protected String filename;
    Time timeStartMin;
    Time timeStopMax;
    float timeStepGeneral;

    public MeteoParserSunR(String filename) {
        this.meteo = new ArrayList<MeteoDataSunR>();
        this.filename = filename;
    }

    /**
     * A line is skipped if it contains either header word or does not split into exactly 8 fields;
     * the eighth field is never read. A malformed number throws NumberFormatException, which is
     * not caught; the finally block still closes the reader.
     */
    public void run() {

        File file = null;

        if (this.filename != null) {

            file = new File(this.filename);

        }

        // A null filename leaves meteo empty, and no error is reported.
        if (file == null) return;

        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            String newline;
            int k = 0;

            while ((newline = reader.readLine()) != null) {
                MeteoDataSunR sunrData;

                // Get the meteo
                if (newline.contains("Données") || newline.contains("Date")) {
                    continue;
                } else {
                    String[] t = newline.split("\t");

                    if (t.length != 8) continue;

                    // Year and day are parsed as floats and truncated, so "152.0" gives day 152.
                    int year = (int) Float.parseFloat(t[0]);
                    int day = (int) Float.parseFloat(t[1]);
                    float hour = Float.parseFloat(t[2]);
                    float rGh = Float.parseFloat(t[3]);
                    float rDh = Float.parseFloat(t[4]);
                    float temperature = Float.parseFloat(t[5]);
                    float windSpeed = Float.parseFloat(t[6]);
                    sunrData = new MeteoDataSunR(year, day, hour, rGh, rDh, temperature, windSpeed);
                    this.meteo.add(sunrData);
                }
            }

            reader.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Compares only day of year, inclusively; year and hour are ignored. Start 10 and stop 12
     * keeps every record with doy 10 to 12, from any year. A start doy greater than the stop doy
     * yields an empty list.
     */
    public ArrayList<MeteoDataSunR> boundsTimeSelection(Time timeStart, Time timeStop) {

        ArrayList<MeteoDataSunR> meteoReturn = new ArrayList<>();

        for (int i = 0; i < meteo.size(); i++) {
            if (meteo.get(i).date.doy >= timeStart.doy && meteo.get(i).date.doy <= timeStop.doy) {
                meteoReturn.add(meteo.get(i));
            }
        }

        return meteoReturn;
    }

    public Time getTimeStartMin() {
        return this.timeStartMin;
    }

    public Time getTimeStopMax() {
        return this.timeStopMax;
    }

    public float getTimeStepGeneral() {
        return this.timeStepGeneral;
    }

    public void searchBoundsTime() {

        // Sentinels chosen so that the first record replaces both bounds. With no records they
        // stay as set here.
        timeStartMin = new Time(9999, 366, 25);
        timeStopMax = new Time(0, 0, 0);
        float timeStep = 0, sum = 0, elements = 0;
        float oldTimeStep = -1, old = -1;

        for (int i = 0; i < meteo.size(); i++) {

            // Bounds are compared by year, then doy, then hourDecimal.
            if (meteo.get(i).date.year < timeStartMin.year) {
                timeStartMin = new Time(meteo.get(i).date.year, meteo.get(i).date.doy,
                        meteo.get(i).date.hourDecimal);
            } else if (meteo.get(i).date.year == timeStartMin.year) {

                if (meteo.get(i).date.doy < timeStartMin.doy) {
                    timeStartMin = new Time(meteo.get(i).date.year, meteo.get(i).date.doy,
                            meteo.get(i).date.hourDecimal);
                } else if (meteo.get(i).date.doy == timeStartMin.doy) {
                    if (meteo.get(i).date.hourDecimal < timeStartMin.hourDecimal) {
                        timeStartMin = new Time(meteo.get(i).date.year, meteo.get(i).date.doy,
                                meteo.get(i).date.hourDecimal);
                    }
                }
            }

            if (meteo.get(i).date.year > timeStopMax.year) {
                timeStopMax = new Time(meteo.get(i).date.year, meteo.get(i).date.doy,
                        meteo.get(i).date.hourDecimal);
            } else if (meteo.get(i).date.year == timeStopMax.year) {

                if (meteo.get(i).date.doy > timeStopMax.doy) {
                    timeStopMax = new Time(meteo.get(i).date.year, meteo.get(i).date.doy,
                            meteo.get(i).date.hourDecimal);
                } else if (meteo.get(i).date.doy == timeStopMax.doy) {
                    if (meteo.get(i).date.hourDecimal > timeStopMax.hourDecimal) {
                        timeStopMax = new Time(meteo.get(i).date.year, meteo.get(i).date.doy,
                                meteo.get(i).date.hourDecimal);
                    }
                }
            }

            // Step is the hour gap between consecutive records. old = -1 skips the first record.
            // Pairs near midnight are excluded: with a step of 1, a pair with old = 23 fails 23 <
            // 23, so the 23→0 wrap never counts as a step.
            if (old < 24 - timeStep && old >= 0) {
                if (meteo.get(i).date.hourDecimal + timeStep < 24) {
                    timeStep = meteo.get(i).date.hourDecimal - old;
                    if (oldTimeStep >= 0) {
                        // Prints a notice only when the new step exceeds the previous one by more
                        // than 0.01.
                        if (timeStep - oldTimeStep > 0.01) {
                            System.out.println("TimeStep is different in meteofile.");
                        }
                    }
                    oldTimeStep = timeStep;
                    sum += timeStep;
                    elements++;
                }
            }

            old = meteo.get(i).date.hourDecimal;
        }

        // Hours 0, 1 and 2 give sum 2 and elements 2, so the step is 1.0. Sum 2.5 over 3 gives
        // 0.8333, rounded to 0.83. With no counted pair, 0/0 is NaN, and Math.round turns it into
        // 0.
        this.timeStepGeneral = sum / elements;
        this.timeStepGeneral = Math.round(this.timeStepGeneral * 100f) / 100f;
    }

    /**
     * For "12/05/2010 10:00", the tokens "12", "05" and "2010" go through Check.intValue into
     * slots 0, 1 and 2.
     */
    private int[] getDate(String codedString) {
        String[] tokens;
        tokens = codedString.split("/");
        int doy = Check.intValue(tokens[0]);
        int month = Check.intValue(tokens[1]);
        String[] tokens2 = tokens[2].split(" ");
        int year = Check.intValue(tokens2[0]);
        int[] date = new int[3];
        date[0] = doy;
        date[1] = month;
        date[2] = year;
        return date;
    }

    /**
     * For "10:30", the parts 10 and 30 give 10 + 30/60 = 10.5.
     */
    private float getHourDecimal(String codedString) {
        String[] tokens;
        tokens = codedString.split(":");
        float hours = Check.intValue(tokens[0]);
        float minutes = Check.intValue(tokens[1]);
        hours = hours + minutes / 60f;
        return hours;
    }

    public ArrayList<MeteoDataSunR> getMeteo() {
        return this.meteo;
    }

}
