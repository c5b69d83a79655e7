/*
 * Shows a chart with three series (keys W, G and E) for a day or a week view, in either values or
 * prices. onResume picks the data URL, starts one DataLoadTask and then the GraphUpdater polling
 * loop through startRefresh. fetchData parses the response into the shared data field. updateChart
 * rebuilds the whole plot from that field each time, and the two title taps switch valueMode and
 * priceMode and redraw from the cached data. onPause and onDestroy remove the posted refresh
 * runnable so the loop stops.
 */
package cz.dratemex.ihcmarf.detail;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import org.afree.chart.axis.NumberAxis;
import org.afree.chart.axis.NumberTickUnit;
import org.afree.chart.plot.XYPlot;
import org.afree.data.xy.XYDataItem;
import org.afree.data.xy.XYSeries;
import org.afree.data.xy.XYSeriesCollection;
import org.afree.graphics.SolidColor;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.activity.BaseConnectedActivity;
import cz.dratemex.ihcmarf.common.AppPreferences;
import cz.dratemex.ihcmarf.view.ChartView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the energy metering chart (day or week, values or prices) and refreshes it periodically.
 */
public class EnergyDetailActivity extends BaseConnectedActivity {

	/**
	 * Tick and axis label font: default typeface, style 0, size 18.
	 */
	private static final org.afree.graphics.geom.Font labelStyle = new org.afree.graphics.geom.Font(
			Typeface.DEFAULT, 0, 18);
	private static final org.afree.graphics.PaintType whiteFill = new SolidColor(
			Color.parseColor("#ffffff"));
	private static final org.afree.graphics.PaintType transparentFill = new SolidColor(Color
			.argb(0, 0, 0, 0));
	/**
	 * The position of each key is its dataset and renderer index in updateChart, and also the
	 * order of the units in the y-axis label.
	 */
	private String[] seriesKeys = { "W", "G","E" };
	private ArrayList chartSeries = new ArrayList();
	/**
	 * Scratch buffer holding only the series being built. buildSeries copies it into a new
	 * XYSeries before the next clear.
	 */
	private ArrayList seriesData = new ArrayList();

	/**
	 * Parsed response, written by fetchData on the worker thread and read on the main thread by
	 * GraphUpdater and updateChart. It stays null until the first body that parses, and a later
	 * failed parse keeps the previous value.
	 */
	JSONObject data;
	ChartView chart;
	Handler handler;
	String url;

	/**
	 * Used only to build the fallback URL.
	 */
	String deviceId = "10001";
	private boolean weekMode;
	private boolean dayMode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.energy_detail_chart);

		chart = (ChartView) findViewById(R.id.graf);
		this.valueTitle = (RelativeLayout) findViewById(R.id.title_value);
		this.priceTitle = (RelativeLayout) findViewById(R.id.title_price);
		this.valueIcon = (ImageView) findViewById(R.id.mode_value);
		this.priceIcon = (ImageView) findViewById(R.id.mode_price);
		this.valueTitle.setOnClickListener(this);
		this.priceTitle.setOnClickListener(this);


        // Exactly one flag is set when the "type" extra is "week" or "day"; for any other value
        // neither is set and updateChart adds no datasets. If the extra is absent, getStringExtra
        // returns null and equals throws.
        weekMode=false;
        dayMode=false;
        if (this.getIntent().getStringExtra("type").equals("week")) {
		    weekMode = true;
	}
        if (this.getIntent().getStringExtra("type").equals("day")) {
            dayMode = true;
        }
        // The chart opens in price mode with valueMode still false, so the second branch sets the
        // icons.
        priceMode = true;
        if (valueMode) {
            this.valueIcon.setImageResource(R.drawable.graf_on);
            this.priceIcon.setImageResource(R.drawable.penize_off);
        }
        if (priceMode) {
            this.valueIcon.setImageResource(R.drawable.graf_off);
            this.priceIcon.setImageResource(R.drawable.penize_on);
        }



		setLeftButtonText(R.string.back);
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
            // If the preference lookup throws, the URL becomes the fallback server plus
            // "/api/devices/10001/state".
            this.url = AppPreferences.INSTANCE.getString("ENERGY_METERING");
		} catch (Exception e) {
            e.printStackTrace();
			this.url = fallbackAddress() + "/api/devices/" + this.deviceId + "/state";
		}
		// The first load runs on the thread pool executor, and the refresh loop starts at once.
		// The loop polls every 500 ms until data is non-null.
		new DataLoadTask(this).executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR, this.url);
		this.startRefresh();
	}


	@Override
	public void onPause() {
		super.onPause();
        try {
            // Stops the pending GraphUpdater so polling does not continue while paused; onResume
            // posts a new one.
            handler.removeCallbacks(refreshTask);
        }catch (NullPointerException e){
            e.printStackTrace();
        }
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
        try {
            handler.removeCallbacks(refreshTask);
        }catch (NullPointerException e){
            e.printStackTrace();
        }
	}

	/**
	 * The runnable currently posted on handler; each startRefresh replaces it.
	 */
	private Runnable refreshTask;

	/**
	 * Address of the fallback energy server: setting ENERGY_DETAIL_FALLBACK_URL, by default the
	 * address the app always used.
	 */
	private static String fallbackAddress() {
		// An empty default means a failed lookup also ends at the built-in address.
		String address = "";
		try {
			address = AppPreferences.INSTANCE.getString("ENERGY_DETAIL_FALLBACK_URL");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A non-empty setting wins; an empty or unreadable one gives the built-in server.
		return address.length() > 0 ? address : "http://203.0.113.56:19999";
	}

	public void startRefresh() {
		// Created on the main thread from onResume, so GraphUpdater runs on the UI thread. The
		// first run comes 500 ms later.
		handler = new Handler();
		refreshTask = new GraphUpdater(this);
		handler.postDelayed(refreshTask, 500);

	};

	/**
	 * Does nothing while data is null. Otherwise it builds a fresh plot and chart on every call
	 * and replaces the one shown.
	 */
	public void updateChart() {
		JSONObject ja = null;
		if (this.data != null) {
			XYPlot plot = new XYPlot();

			NumberAxis xAxis = new NumberAxis("");
			xAxis.setAxisLinePaintType(whiteFill);
			xAxis.setTickLabelPaintType(whiteFill);
			xAxis.setTickLabelFont(labelStyle);
			// One tick per unit, or one every 2 units in day mode.
			xAxis.setTickUnit(new NumberTickUnit(1));
            if(dayMode){
                xAxis.setTickUnit(new NumberTickUnit(2));
            }

			// The domain is 1 to 24, or 1 to 7 in week mode, matching buildSeries, whose x values
			// start at 1.
			xAxis.setRange(new org.afree.data.Range(1,24), true, false);
            if (weekMode) {
                xAxis.setRange(new org.afree.data.Range(1, 7), true, false);
            }


			NumberAxis yAxis = new NumberAxis();
			yAxis.setAxisLinePaintType(whiteFill);
			yAxis.setTickLabelPaintType(whiteFill);
			yAxis.setTickLabelFont(labelStyle);
			yAxis.setLabelFont(labelStyle);
			yAxis.setLabelPaintType(whiteFill);
			// The y range fits the data without being forced down to zero.
			yAxis.setAutoRangeIncludesZero(false);
			yAxis.setAutoRange(true);

			plot.setDomainAxis(xAxis);
			plot.setRangeAxis(yAxis);

			plot.setOutlineVisible(false);
			plot.setBackgroundPaintType(transparentFill);
			plot.setDomainGridlinesVisible(false);
			plot.setRangeGridlinesVisible(false);



            // For each key, the nested JSON string for the current mode ("pricesValuesDay" or
            // "valuesDay") is parsed again, and the key's array becomes dataset i. A JSONException
            // ends the loop, so later keys get no dataset.
            if (dayMode) {
                try {
                    for (int i = 0; i < seriesKeys.length; i++) {
                        if (priceMode){
                        ja = new JSONObject(data.getString("pricesValuesDay"));}
                        if (valueMode){
                            ja = new JSONObject(data.getString("valuesDay"));
                        }
                        JSONArray values = new JSONArray(ja.getString(seriesKeys[i]));

                        // Clearing is required; otherwise series i would also contain the values
                        // of every earlier key.
                        this.seriesData.clear();
                        for (int e = 0; e < values.length(); e++) {
                            this.seriesData.add(values.getDouble(e));
                        }
                        plot.setDataset(i, buildSeries(seriesData, i));
                        plot.setRenderer(i, seriesStyle(seriesKeys[i]));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Same as the day branch, using the week JSON keys.
            if (weekMode) {
                try {
                    for (int i = 0; i < seriesKeys.length; i++) {
                        if (priceMode){
                            ja = new JSONObject(data.getString("pricesValuesWeek"));}
                        if (valueMode){
                            ja = new JSONObject(data.getString("valuesWeek"));
                        }
                        JSONArray values = new JSONArray(ja.getString(seriesKeys[i]));

                        this.seriesData.clear();
                        for (int e = 0; e < values.length(); e++) {
                            this.seriesData.add(values.getDouble(e));
                        }
                        plot.setDataset(i, buildSeries(seriesData, i));
                        plot.setRenderer(i, seriesStyle(seriesKeys[i]));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }catch (NullPointerException e){
                    e.printStackTrace();
                }
            }

            // Joins each key's unit with ", ". For example, units "m3", "m3" and "kWh" give "m3,
            // m3, kWh, ", which is cut at the last comma to "m3, m3, kWh". If parsing fails, the
            // text appended so far is kept; with nothing appended, lastIndexOf is -1 and the label
            // stays empty.
            String unitString="";
            try {
                JSONObject ao = new JSONObject(data.getString("unit"));
                for (int i=0; i<seriesKeys.length;i++){
                    unitString=unitString+ao.getString(seriesKeys[i])+", ";

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            int unitEnd = unitString.lastIndexOf(",");
            String unitFinal = unitEnd >= 0 ? unitString.substring(0, unitEnd) : unitString;
            // In price mode, a non-Czech locale shows "€" instead of the unit list.
            if (priceMode){
                //zjisti jazyk !
                if (!Locale.getDefault().getLanguage().equals("cs")){
                    yAxis.setLabel("€");
                }else {
                    yAxis.setLabel(unitFinal);
                }
            }else {
                yAxis.setLabel(unitFinal);
            }

			// Wraps the plot with a transparent background, no border and no legend; setChart then
			// replaces the chart that was shown.
			org.afree.chart.AFreeChart renderer = new org.afree.chart.AFreeChart(plot);
			renderer.setBackgroundPaintType(transparentFill);
			renderer.setBorderVisible(false);
			renderer.setPadding(new org.afree.ui.RectangleInsets(10, 0, 0, 10));
			renderer.removeLegend();
			chart.setChart(renderer);
		}
	}

	/**
	 * Numbers points from 1. For example, [3.5, 4.0] becomes (1, 3.5) and (2, 4.0), and the series
	 * key is the index i. The elements must be Double, which getDouble guarantees. Passing false
	 * to add skips a change event for each point.
	 */
	private static XYSeriesCollection buildSeries(ArrayList data,
			int i) {
		XYSeries s = new XYSeries(Integer.valueOf(i));
		XYSeriesCollection ss = new XYSeriesCollection();
		int e = 0;
		for (int j = 0; j < data.size(); j++) {
			e++;
			s.add(new XYDataItem(e, (double) (Double) data.get(j)),
					false);
		}
		ss.addSeries(s);
		return ss;
	}

	/**
	 * Builds a difference renderer for series 0 with a 2.5 stroke and no shapes. The colour comes
	 * from the key, and an unknown key gets white.
	 */
	private org.afree.chart.renderer.xy.XYDifferenceRenderer seriesStyle(
			String series) {

		org.afree.chart.renderer.xy.XYDifferenceRenderer style = new org.afree.chart.renderer.xy.XYDifferenceRenderer();
		Paint paint = new Paint();
		// 0x000000 has alpha 0, so the positive area paint is fully transparent.
		paint.setColor(0x000000);

		style.setPositivePaint(paint);
		style.setShapesVisible(false);
		style.setSeriesStroke(0, 2.5f);
		SolidColor p = new SolidColor(Color.parseColor("#ffffff"));
		switch (series) {
		case "W":
			p = new SolidColor(Color.parseColor("#00C0F3"));
			break;
		case "G":
			p = new SolidColor(Color.parseColor("#FFC550"));
			break;
		case "E":
			p = new SolidColor(Color.parseColor("#F55A3C"));
			break;
		}
		style.setSeriesPaintType(0, p, false);
		return style;
	}

	/**
	 * Called on the worker thread. It performs a GET and reads the body, and any exception
	 * (including a null entity) is logged, leaving the body as "". Both "" and "Did not work!"
	 * fail to parse, so the data field keeps its previous value. Returns the raw body.
	 */
	public String fetchData(String address) {

		InputStream is = null;
		String data = "";
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpGet httpPost = new HttpGet(address);
			HttpResponse response = httpclient.execute(httpPost);
			HttpEntity entity = response.getEntity();
			is = entity.getContent();
			if (is != null) {

				data = readStream(is);

			} else {
				data = "Did not work!";

			}
		} catch (Exception e) {
			Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
		}
		try {
			this.data = new JSONObject(data);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return data;
	}

	/**
	 * Concatenates the lines without their line breaks, which is harmless for JSON. It decodes
	 * with the platform default charset.
	 */
	private static String readStream(InputStream is)
			throws IOException {
		BufferedReader bufferedReader = new BufferedReader(
				new InputStreamReader(is));

		String line;
		String result = "";
		while ((line = bufferedReader.readLine()) != null) {
			result += line;
		}
		// Close the InputStream and return the text
		is.close();
		return result;
	}

	/**
	 * After onCreate and after every title tap, exactly one of these two flags is true, and it
	 * selects the JSON keys used in updateChart.
	 */
	private boolean valueMode;
	private boolean priceMode;
	private RelativeLayout valueTitle;
	private RelativeLayout priceTitle;
	private ImageView valueIcon;
	private ImageView priceIcon;

		/**
		 * The left button finishes the activity. Each title tap switches mode, swaps the icons and
		 * redraws from the cached data without fetching again.
		 */
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.controlBoxLeft:
					finish();
					break;
				case R.id.title_value:
					priceMode=false;
					valueMode=true;
					this.valueIcon.setImageResource(R.drawable.graf_on);
					this.priceIcon.setImageResource(R.drawable.penize_off);
					updateChart();
					break;
				case R.id.title_price:
                    priceMode=true;
					valueMode=false;
                    this.valueIcon.setImageResource(R.drawable.graf_off);
					this.priceIcon.setImageResource(R.drawable.penize_on);
					updateChart();
					break;
			}
		}

}
