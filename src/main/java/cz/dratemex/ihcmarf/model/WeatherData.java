/*
 * Holds one weather reading and fills it from a downloaded JSON object whose "source" key selects
 * which keys are read. Two sources are recognised, each with its own key set. Fields that a source
 * does not supply keep their previous values.
 */
package cz.dratemex.ihcmarf.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class WeatherData implements Serializable {

	public String sensorName;
	public String source;
	public String region;
	public int refreshInterval;
	public String country;
	public int sunrise;
	public int windDirection;
	public int windGust;
	public String cityName;
	public double temperature;
	public double windChill;
	public double systemTemp;
	public double relativeHumidity;
	public double absoluteHumidity;
	public int sunset;
	public double windSpeed;
	public double windDegree;
	public double pressure;
	public int humidity;
	public String weather;
	public String coord;
	public String tempUnit;
	public String timezone;

	public void parseJson(JSONObject downloadedData) throws JSONException {
		// Without a "source" key nothing changes, and an unrecognised source only records the
		// source string.
		if (downloadedData.has("source")) {
			this.source = downloadedData.getString("source");
			switch(this.source) {
			case "giom 3000":
				// getDouble and getInt throw JSONException when a key is missing, so an incomplete
				// payload stops partway with the earlier fields already assigned.
				this.temperature = downloadedData.getDouble("temp");
				this.pressure = downloadedData.getDouble("pressure");
				this.windSpeed = downloadedData.getDouble("wind speed");
				this.windDirection = downloadedData.getInt("wind direction");
				this.windGust = downloadedData.getInt("wind gust");
				this.windChill = downloadedData.getDouble("wind chill");
				this.systemTemp = downloadedData.getDouble("systemp");
				this.relativeHumidity = downloadedData.getDouble("relative humidity");
				this.absoluteHumidity = downloadedData.getDouble("absolute humidity");
			break;
			case "api.openweathermap.org":
				// temperature comes in kelvin
				this.temperature = (downloadedData.getDouble("temp") - 273.15D);
				this.pressure = downloadedData.getDouble("pressure");
				this.humidity = downloadedData.getInt("humidity");
				this.sunrise = downloadedData.getInt("sunrise");
				this.sunset = downloadedData.getInt("sunset");
				// isNull is true for a missing key as well as a JSON null, so wind data is
				// optional and windSpeed and windDegree otherwise keep their old values.
				if (!downloadedData.isNull("wind")) {
					JSONObject wind = downloadedData.getJSONObject("wind");
					this.windSpeed = wind.getDouble("speed");
					this.windDegree = wind.getDouble("deg");
				}
				// weather and coord are stored as text as given, not parsed into their own fields.
				this.weather = downloadedData.getString("weather");
				this.coord = downloadedData.getString("coord");
				this.cityName = downloadedData.getString("name");
				this.country = downloadedData.getString("country");
			}
		}
	}

}
