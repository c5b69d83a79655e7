/*
 * Displays figures for three meters keyed W, G and E, all read from one JSON object fetched over
 * HTTP, as text, read-only seek bars and an AFreeChart line chart. onResume resolves the URL,
 * fires one UrlFetchTask and starts polling. Each fetch runs fetchData on a worker thread, which
 * replaces the shared data field. EnergyUpdater, posted on the main-thread handler every 1.5
 * seconds, copies the day or week prices and totals from data into the views. The dayMode/weekMode
 * and priceMode/valueMode pairs, flipped in onClick, choose which JSON keys EnergyUpdater and
 * refreshChart read; onClick also calls refreshChart to rebuild the chart.
 */
package cz.dratemex.ihcmarf.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.common.AppPreferences;
import cz.dratemex.ihcmarf.detail.EnergyDetailActivity;
import cz.dratemex.ihcmarf.view.ChartView;
import cz.dratemex.ihcmarf.view.VerticalSeekBar;
import cz.dratemex.ihcmarf.view.VerticalTextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EnergyFragment extends BaseModuleFragment implements View.OnClickListener {

    /**
     * Shared white paint for axis lines, tick labels and the y-axis label, and a fully transparent
     * paint that clears the plot and chart backgrounds so the layout behind shows through.
     */
    private static final org.afree.graphics.PaintType textColor = new org.afree.graphics.SolidColor(Color.parseColor("#ffffff"));
    private static final org.afree.graphics.PaintType transparentColor = new org.afree.graphics.SolidColor(Color.argb(0, 0, 0, 0));
    /**
     * Default typeface at size 18, used for tick labels and the y-axis label.
     */
    private static final org.afree.graphics.geom.Font labelFont = new org.afree.graphics.geom.Font(Typeface.DEFAULT, 0, 18);
    /**
     * Device id placed in the fallback URL that onResume builds when reading ENERGY_METERING
     * throws.
     */
    String deviceId = "10001";
    /**
     * JSON keys of the three series in chart dataset order, so index 0 is W, 1 is G and 2 is E;
     * each key also picks a colour in createSeriesRenderer.
     */
    private String[] units = new String[]{"W", "G", "E"};
    private ArrayList seriesList = new ArrayList();
    /**
     * Scratch list refilled for each series in refreshChart. buildSeries copies its values into
     * new data items, so clearing it for the next unit does not change a dataset that is already
     * set.
     */
    private ArrayList valueList = new ArrayList();
    VerticalTextView valueWaterView;
    VerticalTextView valueGasView;
    VerticalTextView valueEleView;
    VerticalTextView priceWaterView;
    VerticalTextView priceGasView;
    VerticalTextView priceEleView;
    TextView totalCurrencyView;
    private TextView selectDayButton;
    private TextView selectWeekendButton;
    private TextView priceButton;
    private TextView consumptionButton;
    private TextView denButton;
    private TextView vikendButton;
    /**
     * Latest totals for the current period, parsed by EnergyUpdater from sumsDay or sumsWeek.
     */
    double waterSum;
    double gasSum;
    double eleSum;
    /**
     * Latest prices for the current period, parsed by EnergyUpdater; they also drive seek bar
     * progress and the total.
     */
    double waterPrice;
    double gasPrice;
    double elePrice;
    /**
     * Last response that parsed as JSON. It is written on a worker thread by fetchData and read on
     * the main thread by EnergyUpdater, refreshChart and onClick. It stays null until the first
     * good response, and a failed fetch leaves the previous object in place.
     */
    JSONObject data;
    /**
     * Endpoint used by every UrlFetchTask; it is resolved again on each onResume.
     */
    String energyUrl;
    /**
     * Both are replaced on each startPolling; EnergyUpdater reschedules itself through this
     * handler.
     */
    Handler handler;
    private Runnable updateRunnable;
    VerticalSeekBar waterSeekBar;
    VerticalSeekBar gasSeekBar;
    VerticalSeekBar eleSeekBar;
    private RelativeLayout overviewLayout;
    private ViewSwitcher viewSwitcher;
    private ChartView chartView;
    /**
     * After onCreateView and after each period click, exactly one of dayMode and weekMode is true.
     * They pick the Day or Week keys in both refreshChart and EnergyUpdater.
     */
    boolean weekMode;
    boolean dayMode;
    /**
     * Likewise exactly one of these is true: priceMode charts the pricesValues keys and valueMode
     * the values keys.
     */
    private boolean priceMode;
    private boolean valueMode;

    /**
     * Inflates the layout and caches the view references the updater and chart use. It routes
     * every clickable view to onClick and starts in day and price mode with those buttons
     * highlighted.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activity_energy, container, false);

        waterSeekBar = (VerticalSeekBar) view.findViewById(R.id.energyWater);
        gasSeekBar = (VerticalSeekBar) view.findViewById(R.id.energyGas);
        eleSeekBar = (VerticalSeekBar) view.findViewById(R.id.energyEle);

        // Placeholder range of 1000 with zero progress, kept until the first EnergyUpdater pass
        // sets a max from the prices or the stored limits.
        waterSeekBar.setMax(1000);
        gasSeekBar.setMax(1000);
        eleSeekBar.setMax(1000);

        waterSeekBar.setProgress(0);
        gasSeekBar.setProgress(0);
        eleSeekBar.setProgress(0);

        // The bars only display progress, so touch input is turned off.
        waterSeekBar.setTouchEnabled(false);
        gasSeekBar.setTouchEnabled(false);
        eleSeekBar.setTouchEnabled(false);

        priceWaterView = (VerticalTextView) view.findViewById(R.id.priceWater);
        valueWaterView = (VerticalTextView) view.findViewById(R.id.valueWater);
        priceGasView = (VerticalTextView) view.findViewById(R.id.priceGas);
        valueGasView = (VerticalTextView) view.findViewById(R.id.valueGas);
        priceEleView = (VerticalTextView) view.findViewById(R.id.priceEle);
        valueEleView = (VerticalTextView) view.findViewById(R.id.valueEle);
        totalCurrencyView = (TextView) view.findViewById(R.id.totalCurrency);
        selectDayButton = (TextView) view.findViewById(R.id.selectDay);
        selectWeekendButton = (TextView) view.findViewById(R.id.selectWeekend);
        priceButton = (TextView) view.findViewById(R.id.cena);
        consumptionButton = (TextView) view.findViewById(R.id.spotreba);
        denButton = (TextView) view.findViewById(R.id.den);
        vikendButton = (TextView) view.findViewById(R.id.vikend);
        overviewLayout = (RelativeLayout) view.findViewById(R.id.overview);
        viewSwitcher = (ViewSwitcher) view.findViewById(R.id.viewSwitcher);
        chartView = (ChartView) view.findViewById(R.id.graf);

        ((TextView) view.findViewById(R.id.back)).setOnClickListener(this);
        denButton.setOnClickListener(this);
        vikendButton.setOnClickListener(this);

        selectDayButton.setOnClickListener(this);
        selectWeekendButton.setOnClickListener(this);
        priceButton.setOnClickListener(this);
        consumptionButton.setOnClickListener(this);
        overviewLayout.setOnClickListener(this);
        chartView.setOnClickListener(this);

        dayMode = true;
        weekMode = false;
        priceMode = true;
        valueMode = false;

        // Always true here because the flags were just set; the branch highlights the buttons that
        // match the starting modes.
        if(dayMode){
            selectDayButton.setBackgroundResource(R.drawable.vyber_periody_on);
            selectDayButton.setTextColor(Color.BLACK);
            denButton.setBackgroundResource(R.drawable.vyber_periody_on);
            denButton.setTextColor(Color.BLACK);
        }

        if(priceMode) {
            priceButton.setBackgroundResource(R.drawable.vyber_periody_on);
            priceButton.setTextColor(Color.BLACK);
        }

        return view;
    }


    /**
     * Each resume re-reads the endpoint and fetches once right away, so data may already be filled
     * before the first updater pass, then restarts polling.
     */
    @Override
    public void onResume() {
        super.onResume();

        try{
            // If reading the ENERGY_METERING preference throws, the URL is built instead from
            // ENERGY_FALLBACK_URL, or from a built-in host when that is empty, followed by
            // /api/devices/<deviceId>/state.
            energyUrl = AppPreferences.INSTANCE.getString("ENERGY_METERING");
        }catch (Exception e){
            e.printStackTrace();
            energyUrl = (AppPreferences.INSTANCE.getString("ENERGY_FALLBACK_URL").isEmpty() ? "http://203.0.113.10:19999" : AppPreferences.INSTANCE.getString("ENERGY_FALLBACK_URL")) + "/api/devices/" + deviceId + "/state";
        }
        // The thread pool executor lets this fetch run alongside other AsyncTasks instead of
        // queuing behind them on the serial executor.
        new UrlFetchTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, energyUrl);

        startPolling();
    }

    /**
     * Stops the polling loop. The NullPointerException catch covers a handler that is still null
     * because startPolling has not run.
     */
    @Override
    public void onPause() {
        super.onPause();
        try{
            handler.removeCallbacks(updateRunnable);
        }catch(NullPointerException exc){
            exc.printStackTrace();
        }
    }

    /**
     * Same removal as onPause, for the case where the loop is still posted when the fragment is
     * destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try{
            handler.removeCallbacks(updateRunnable);
        }catch(NullPointerException exc){
            exc.printStackTrace();
        }
    }

    /**
     * Creates the Handler on the calling thread, here the main thread, so EnergyUpdater can touch
     * views. onPause() and onDestroy() remove only the handler and runnable stored by the latest call.
     */
    public void startPolling() {
        handler = new Handler();
        updateRunnable = new EnergyUpdater(this);
        // Wait half a second before the first update.
        handler.postDelayed(updateRunnable, 500);
    }

    /**
     * Rebuilds the whole chart from data for the current modes and does nothing while data is
     * null. Each of the three units becomes its own dataset and renderer at the same index, x
     * values start at 1, and the y-axis label lists the units from data's unit object.
     */
    public void refreshChart() {

        if(data != null){
            org.afree.chart.plot.XYPlot mRenderer = new org.afree.chart.plot.XYPlot();

            org.afree.chart.axis.NumberAxis mXAxis = new org.afree.chart.axis.NumberAxis("");
            mXAxis.setAxisLinePaintType(textColor);
            mXAxis.setTickLabelPaintType(textColor);
            mXAxis.setTickLabelFont(labelFont);
            // Tick step defaults to 1. Day mode uses 2, so the 1 to 24 range gets a label at every
            // second value; week mode keeps step 1 over 1 to 7.
            mXAxis.setTickUnit(new org.afree.chart.axis.NumberTickUnit(1.0));

            if(dayMode)
                mXAxis.setTickUnit(new org.afree.chart.axis.NumberTickUnit(2.0));

            // The range is fixed rather than auto-ranged: 1 to 24 by default, replaced by 1 to 7
            // in week mode.
            mXAxis.setRange(new org.afree.data.Range(1.0, 24.0), true, false);

            if(weekMode){
                mXAxis.setRange(new org.afree.data.Range(1.0, 7.0), true, false);
            }

            org.afree.chart.axis.NumberAxis mYAxis = new org.afree.chart.axis.NumberAxis();
            mYAxis.setAxisLinePaintType(textColor);
            mYAxis.setTickLabelPaintType(textColor);
            mYAxis.setTickLabelFont(labelFont);
            mYAxis.setLabelFont(labelFont);
            mYAxis.setLabelPaintType(textColor);
            // The y range follows the data and need not include zero, so small differences between
            // readings stay visible.
            mYAxis.setAutoRangeIncludesZero(false);
            mYAxis.setAutoRange(true);

            mRenderer.setDomainAxis(mXAxis);
            mRenderer.setRangeAxis(mYAxis);

            mRenderer.setOutlineVisible(false);
            mRenderer.setBackgroundPaintType(transparentColor);
            mRenderer.setDomainGridlinesVisible(false);
            mRenderer.setRangeGridlinesVisible(false);

            // The day and week branches differ only in the JSON keys they read.
            if(dayMode){
                JSONObject mainObj = null;
                try {
                    for (int i = 0; i < units.length; i++) {
                        // The mode object is re-parsed from its string for each unit. For example,
                        // in price mode with pricesValuesDay {"W":[1,2],...}, unit W yields the
                        // points (1,1) and (2,2).
                        if(priceMode)
                            mainObj = new JSONObject(data.getString("pricesValuesDay"));
                        if(valueMode)
                            mainObj = new JSONObject(data.getString("valuesDay"));

                        // getString returns the array as text, which JSONArray parses again. A
                        // missing unit key throws JSONException and ends the loop, leaving the
                        // chart with the series built so far.
                        JSONArray valuesArray = new JSONArray(mainObj.getString(units[i]));
                        valueList.clear();
                        for (int j = 0; j < valuesArray.length(); j++) {
                            valueList.add(valuesArray.getDouble(j));
                        }
                        // The dataset and its renderer share index i, which pairs each unit's
                        // series with its colour.
                        mRenderer.setDataset(i, buildSeries(valueList, i));
                        mRenderer.setRenderer(i, createSeriesRenderer(units[i]));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if(weekMode){
                JSONObject mainObj = null;

                try {
                    for (int i=0; i < units.length; i++) {
                        if(priceMode)
                            mainObj = new JSONObject(data.getString("pricesValuesWeek"));
                        if(valueMode)
                            mainObj = new JSONObject(data.getString("valuesWeek"));

                        JSONArray valuesArray = new JSONArray(mainObj.getString(units[i]));
                        valueList.clear();

                        for(int j=0; j<valuesArray.length(); j++){
                            valueList.add(valuesArray.getDouble(j));
                        }
                        mRenderer.setDataset(i, buildSeries(valueList, i));
                        mRenderer.setRenderer(i, createSeriesRenderer(units[i]));

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }catch(NullPointerException npe){
                    npe.printStackTrace();

                }
            }
            // Builds the y-axis label from the unit strings for W, G and E, each followed by a
            // comma and a space.
            JSONObject unitObj = null;
            String yTitle = "";
            try {
                unitObj = new JSONObject(data.getString("unit"));
                for (int i = 0; i < units.length; i++) {
                    yTitle += unitObj.getString(units[i]) + ", ";
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Trims the last separator: units m3, m3 and kWh give "m3, m3, kWh, " and then "m3,
            // m3, kWh". If unit failed to parse, yTitle is empty and is used as is.
            mYAxis.setLabel(yTitle.lastIndexOf(",") < 0 ? yTitle : yTitle.substring(0, yTitle.lastIndexOf(",")));

            org.afree.chart.AFreeChart mChart = new org.afree.chart.AFreeChart(mRenderer);
            mChart.setBackgroundPaintType(transparentColor);
            mChart.setBorderVisible(false);

            // Insets of 10 on the top and right edges only.
            mChart.setPadding(new org.afree.ui.RectangleInsets(10.0, 0.0, 0.0, 10.0));

            // No legend is drawn, and setChart replaces any chart set by an earlier call.
            mChart.removeLegend();
            chartView.setChart(mChart);
        }
    }

    /**
     * Turns a list of Double into a single-series collection keyed by pos, with x values 1, 2, 3
     * and so on; [3.5, 4.0] gives (1, 3.5) and (2, 4.0). Items are added without change
     * notification because the series is not yet attached to a plot.
     */
    private static org.afree.data.xy.XYSeriesCollection buildSeries(ArrayList values,
                                              int pos) {
        org.afree.data.xy.XYSeries xySeriesAtt = new org.afree.data.xy.XYSeries(Integer.valueOf(pos));
        int i=0;
        int j = 0;
        while(i < values.size()) {
            xySeriesAtt.add(
                    new org.afree.data.xy.XYDataItem(++j,
                            (double) values.get(i)), false);
            i++;
        }

        org.afree.data.xy.XYSeriesCollection series = new org.afree.data.xy.XYSeriesCollection();
        series.addSeries(xySeriesAtt);

        return series;
    }

    /**
     * Builds the renderer for the one series in a dataset: a 2.5 line with no point shapes, a
     * transparent positive paint, and a colour chosen by unit key.
     */
    private org.afree.chart.renderer.xy.XYDifferenceRenderer createSeriesRenderer(String unit) {
        Paint pt = new Paint();
        pt.setColor(Color.TRANSPARENT);
        org.afree.chart.renderer.xy.XYDifferenceRenderer seriesRenderer = new org.afree.chart.renderer.xy.XYDifferenceRenderer();
        seriesRenderer.setPositivePaint(pt);
        seriesRenderer.setShapesVisible(false);
        seriesRenderer.setSeriesStroke(0, Float.valueOf(2.5f));
        org.afree.graphics.SolidColor colorMap = new org.afree.graphics.SolidColor(Color.parseColor("#ffffff"));

        // W, G and E each get their own colour; any other key keeps the white set above.
        switch (unit) {
            case "W":
                colorMap = new org.afree.graphics.SolidColor(Color.parseColor("#00C0F3"));
                break;
            case "G":
                colorMap = new org.afree.graphics.SolidColor(Color.parseColor("#FFC550"));
                break;
            case "E":
                colorMap = new org.afree.graphics.SolidColor(Color.parseColor("#F55A3C"));
                break;
        }
        seriesRenderer.setSeriesPaintType(0, colorMap, false);
        return seriesRenderer;
    }

    /**
     * Runs on a UrlFetchTask worker thread. It performs a GET, reads the body into one string and,
     * if that parses as JSON, replaces data. A network error leaves result empty; both that and
     * the null-stream text fail to parse, so data keeps its previous value. It returns the raw
     * body.
     */
    public String fetchData(String url) {

        String result = "";
        try {
            // http client
            HttpClient httpClient = new DefaultHttpClient();
            // make GET request to the given URL
            HttpResponse httpResponse = httpClient.execute(new HttpGet(url));
            // receive response as inputStream
            InputStream inputStream = httpResponse.getEntity().getContent();

            // convert inputstream to string
            if(inputStream != null)
                result = readStream(inputStream);
            else
                result = "Did not work!";

        } catch (Exception e) {
            // Errors are only logged, and result stays empty.
            Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
        }

        try{
            data = new JSONObject(result);
        } catch(JSONException je){
            je.printStackTrace();
        }

        return result;
    }

    // convert inputstream to String
    private static String readStream(InputStream is) throws IOException {
        // Lines are joined with their line breaks dropped, which the JSON parsing in fetchData
        // tolerates.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        String line = "";
        String result = "";
        while ((line = reader.readLine()) != null)
            result += line;
        is.close();
        return result;
    }

    /**
     * Handles the period, price/consumption, overview and back clicks. Each mode click sets the
     * flags and button highlights, then rebuilds the chart.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()){
            // selectDay has no break, so it falls into the den case and shares its highlighting
            // and refresh. selectWeekend and vikend likewise share one case.
            case R.id.selectDay:
                    dayMode = true;
                    weekMode = false;
            case R.id.den:
                    dayMode = true;
                    weekMode = false;

                    selectDayButton.setBackgroundResource(R.drawable.vyber_periody_on);
                    selectDayButton.setTextColor(Color.BLACK);

                    selectWeekendButton.setBackgroundResource(R.drawable.vyber_periody_off);
                    selectWeekendButton.setTextColor(Color.WHITE);

                    denButton.setBackgroundResource(R.drawable.vyber_periody_on);
                    denButton.setTextColor(Color.BLACK);

                    vikendButton.setBackgroundResource(R.drawable.vyber_periody_off);
                    vikendButton.setTextColor(Color.WHITE);

                    // Only the chart is redrawn here; the text and bars switch to the new period
                    // on the next EnergyUpdater pass.
                    refreshChart();

                break;
            case R.id.selectWeekend:
            case R.id.vikend:
                    dayMode = false;
                    weekMode = true;

                    selectDayButton.setBackgroundResource(R.drawable.vyber_periody_off);
                    selectDayButton.setTextColor(Color.WHITE);

                    selectWeekendButton.setBackgroundResource(R.drawable.vyber_periody_on);
                    selectWeekendButton.setTextColor(Color.BLACK);

                    denButton.setBackgroundResource(R.drawable.vyber_periody_off);
                    denButton.setTextColor(Color.WHITE);

                    vikendButton.setBackgroundResource(R.drawable.vyber_periody_on);
                    vikendButton.setTextColor(Color.BLACK);

                    refreshChart();

                break;
            case R.id.overview:
                // Opens EnergyDetailActivity with type "day" or "week" to match the current
                // period; without data it only shows a toast.
                if(data != null){
                    if(weekMode)
                        startActivity(new Intent(getActivity(),
                                    EnergyDetailActivity.class).putExtra("type","week"));
                    if(dayMode)
                        startActivity(new Intent(getActivity(),
                                    EnergyDetailActivity.class).putExtra("type","day"));
                } else
                    Toast.makeText(getActivity(), "No data...", Toast.LENGTH_SHORT).show();
                break;
            case R.id.cena:
                priceMode = true;
                valueMode = false;
                priceButton.setBackgroundResource(R.drawable.vyber_periody_on);
                priceButton.setTextColor(Color.BLACK);
                consumptionButton.setBackgroundResource(R.drawable.vyber_periody_off);
                consumptionButton.setTextColor(Color.WHITE);
                refreshChart();
                break;
            case R.id.spotreba:
                priceMode = false;
                valueMode = true;
                priceButton.setBackgroundResource(R.drawable.vyber_periody_off);
                priceButton.setTextColor(Color.WHITE);
                consumptionButton.setBackgroundResource(R.drawable.vyber_periody_on);
                consumptionButton.setTextColor(Color.BLACK);
                refreshChart();
                break;
            // Returns the ViewSwitcher to its previous child.
            case R.id.back:
                viewSwitcher.showPrevious();
                break;
        }
    }

}
