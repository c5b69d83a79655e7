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

import c.a.a.b.g;
import c.a.a.b.i;
import c.a.a.g.o;
import c.a.b.b.f;
import c.a.b.b.j;
import c.a.b.b.k;
import c.a.c.d;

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
	 * One label style is shared by both axes and their tick labels.
	 */
	private static final c.a.c.a.c_2 labelStyle = new c.a.c.a.c_2(
			Typeface.DEFAULT, 0, 18);
	private static final c.a.c.b_2 whiteFill = new d(
			Color.parseColor("#ffffff"));
	private static final c.a.c.b_2 transparentFill = new d(Color
			.argb(0, 0, 0, 0));
	/**
	 * The array order gives each series its index in the plot. Each key must exist in the value,
	 * price and "unit" objects, and seriesStyle picks the colour by key.
	 */
	private String[] seriesKeys = { "W", "G","E" };
	private ArrayList chartSeries = new ArrayList();
	/**
	 * One series is held at a time; it is cleared before each key is read.
	 */
	private ArrayList seriesData = new ArrayList();

	JSONObject data;
	ChartView chart;
	Handler handler;
	String url;

	/**
	 * Used only to build the fallback URL in onResume.
	 */
	String deviceId = "10001";
	private boolean weekMode;
	private boolean dayMode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_energy_detail);

		chart = (ChartView) findViewById(R.id.graf);
		this.valueTitle = (RelativeLayout) findViewById(R.id.title_value);
		this.priceTitle = (RelativeLayout) findViewById(R.id.title_price);
		this.valueIcon = (ImageView) findViewById(R.id.mode_value);
		this.priceIcon = (ImageView) findViewById(R.id.mode_price);
		this.valueTitle.setOnClickListener(this);
		this.priceTitle.setOnClickListener(this);


        weekMode=false;
        dayMode=false;
        // Any "type" other than "week" or "day" leaves both flags false, and updateChart then
        // plots no series.
        if (this.getIntent().getStringExtra("type").equals("week")) {
		    weekMode = true;
	}
        if (this.getIntent().getStringExtra("type").equals("day")) {
            dayMode = true;
        }
        // The screen always opens in price mode, so the second block below decides the icons.
        priceMode = true;
        if (valueMode) {
            this.valueIcon.setImageResource(R.drawable.graf_on);
            this.priceIcon.setImageResource(R.drawable.penize_off);
        }
        if (priceMode) {
            this.valueIcon.setImageResource(R.drawable.graf_off);
            this.priceIcon.setImageResource(R.drawable.penize_on);
        }



		showBackButton(R.string.back);
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
            // If the preference lookup throws, the hard-coded device URL is used instead.
            this.url = AppPreferences.INSTANCE.getString("ENERGY_METERING");
		} catch (Exception e) {
            e.printStackTrace();
			this.url = "http://203.0.113.56:19999/api/devices/" + this.deviceId + "/state";
		}
		// The first load runs on the parallel pool, so it does not queue behind other AsyncTasks
		// on the default serial executor.
		new DataLoadTask(this).executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR, this.url);
		this.startRefresh();
	}


	@Override
	public void onPause() {
		super.onPause();
        try {
            // handler and refreshTask stay null until startRefresh runs. Removing the callback
            // stops GraphUpdater from posting itself again.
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

	private Runnable refreshTask;

	/**
	 * Each resume replaces both the handler and the task. The first tick comes after 500 ms.
	 */
	public void startRefresh() {
		handler = new Handler();
		refreshTask = new GraphUpdater(this);
		handler.postDelayed(refreshTask, 500);

	};

	/**
	 * Rebuilds the whole chart from the last parsed response. It does nothing until data is
	 * non-null.
	 */
	public void updateChart() {
		JSONObject ja = null;
		if (this.data != null) {
			o plot = new o();

			g xAxis = new g("");
			xAxis.b(whiteFill);
			xAxis.c(whiteFill);
			xAxis.b(labelStyle);
			xAxis.a(new i(1));
            if(dayMode){
                xAxis.a(new i(2));
            }

			xAxis.a(new c.a.b.c_2(1,24), true, false);
            // Week mode overrides the 1–24 setting with 1–7.
            if (weekMode) {
                xAxis.a(new c.a.b.c_2(1, 7), true, false);
            }


			g yAxis = new g();
			yAxis.b(whiteFill);
			yAxis.c(whiteFill);
			yAxis.b(labelStyle);
			yAxis.a(labelStyle);
			yAxis.a(whiteFill);
			yAxis.b(false);
			yAxis.a(true);

			plot.b(xAxis);
			plot.c(yAxis);

			plot.a(false);
			plot.a(transparentFill);
			plot.b(false);
			plot.c(false);



            // priceMode and valueMode are set together in onClick and never both true, so ja is
            // taken from one object per key. A JSONException ends the loop, so keys after the
            // failing one get no series.
            if (dayMode) {
                try {
                    for (int i = 0; i < seriesKeys.length; i++) {
                        if (priceMode){
                        ja = new JSONObject(data.getString("pricesValuesDay"));}
                        if (valueMode){
                            ja = new JSONObject(data.getString("valuesDay"));
                        }
                        JSONArray values = new JSONArray(ja.getString(seriesKeys[i]));

                        this.seriesData.clear();
                        for (int e = 0; e < values.length(); e++) {
                            this.seriesData.add(values.getDouble(e));
                        }
                        // The series and its style must share index i.
                        plot.a(i, buildSeries(seriesData, i));
                        plot.a(i, seriesStyle(seriesKeys[i]));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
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
                        plot.a(i, buildSeries(seriesData, i));
                        plot.a(i, seriesStyle(seriesKeys[i]));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }catch (NullPointerException e){
                    e.printStackTrace();
                }
            }

            // For example, units "m3", "m3", "kWh" build "m3, m3, kWh, ", and the trim below gives
            // "m3, m3, kWh". If "unit" is missing, the label stays empty.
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
            // In price mode, any language other than Czech shows "€" instead of the units from the
            // response.
            if (priceMode){
                //zjisti jazyk !
                if (!Locale.getDefault().getLanguage().equals("cs")){
                    yAxis.a("€");
                }else {
                    yAxis.a(unitFinal);
                }
            }else {
                yAxis.a(unitFinal);
            }

			c.a.a.a_2 renderer = new c.a.a.a_2(plot);
			renderer.a(transparentFill);
			renderer.a(false);
			renderer.a(new c.a.d.h(10, 0, 0, 10));
			renderer.d();
			chart.setChart(renderer);
		}
	}

	/**
	 * X positions start at 1 and step by one: [4.2, 5.0] becomes (1, 4.2), (2, 5.0). Elements must
	 * be Double, or the cast throws.
	 */
	private static k buildSeries(ArrayList data,
			int i) {
		j s = new j(Integer.valueOf(i));
		k ss = new k();
		int e = 0;
		for (int j = 0; j < data.size(); j++) {
			e++;
			s.a(new f(e, (Double) data.get(j)),
					false);
		}
		ss.a(s);
		return ss;
	}

	/**
	 * Any key other than W, G or E keeps the white fill.
	 */
	private c.a.a.h.a.b_2 seriesStyle(
			String series) {

		c.a.a.h.a.b_2 style = new c.a.a.h.a.b_2();
		Paint paint = new Paint();
		paint.setColor(0x000000);

		style.a(paint);
		style.a(false);
		style.a(0, 2.5f);
		d p = new d(Color.parseColor("#ffffff"));
		switch (series) {
		case "W":
			p = new d(Color.parseColor("#00C0F3"));
			break;
		case "G":
			p = new d(Color.parseColor("#FFC550"));
			break;
		case "E":
			p = new d(Color.parseColor("#F55A3C"));
			break;
		}
		style.a(0, p, false);
		return style;
	}

	/**
	 * Runs on the background thread. data is replaced only when the body parses as JSON, so on
	 * failure the previous chart data stays. Returns the raw text, or "" if the request threw.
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
			Log.d("InputStream", e.getLocalizedMessage());
		}
		try {
			this.data = new JSONObject(data);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return data;
	}

	/**
	 * Lines are joined with no separator, which keeps JSON intact. Only the stream is closed, not
	 * the reader.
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

	private boolean valueMode;
	private boolean priceMode;
	private RelativeLayout valueTitle;
	private RelativeLayout priceTitle;
	private ImageView valueIcon;
	private ImageView priceIcon;

		/**
		 * The two modes are switched together, and the chart is redrawn at once from the data
		 * already loaded.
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
