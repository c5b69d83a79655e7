/*
 * Acts as the polling loop on the fragment's main-thread Handler. Each pass starts a background
 * fetch, then copies the current period's prices and totals from the fragment's last parsed data
 * into its text views and seek bars, then posts itself again 1.5 seconds later. The fetch started
 * in a pass finishes asynchronously, so each pass shows data stored by an earlier fetch. The loop
 * continues until the fragment removes the runnable from its handler.
 */
package cz.dratemex.ihcmarf.activity;

import android.os.AsyncTask;
import android.util.Log;

import cz.dratemex.ihcmarf.common.AppPreferences;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

class EnergyUpdater implements Runnable {
    final EnergyFragment owner;

    EnergyUpdater(EnergyFragment fragment) {
        owner = fragment;
    }

    /**
     * Must run on the main thread because it sets view text; the Handler created in startPolling
     * provides that.
     */
    @Override
    public void run() {
        // Fetch an updated set of parse data
        Log.w("PARSE AKTUALIZACE", "aktualizace parse data in progress ....");
        // Starts the next fetch without waiting for it; the data read below is whatever the last
        // completed fetch stored.
        new UrlFetchTask(owner).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, owner.energyUrl);

        // Read once into a local, so the whole pass uses one response even if a fetch replaces
        // owner.data meanwhile.
        JSONObject data = owner.data;
        if(data != null){
            // Day mode reads pricesDay and sumsDay, and week mode reads pricesWeek and sumsWeek;
            // the two branches are otherwise the same. Each key holds a JSON object as text with
            // numbers under W, G and E.
            if(owner.dayMode){
                try {
                    JSONObject pricesObj = new JSONObject(data.getString("pricesDay"));
                    owner.waterPrice = pricesObj.getDouble("W");
                    owner.gasPrice = pricesObj.getDouble("G");
                    owner.elePrice = pricesObj.getDouble("E");

                    // The Czech language shows the currency string from data; any other language
                    // shows a euro sign.
                    if(Locale.getDefault().getLanguage().equals("cs")){
                        owner.priceWaterView.setText(owner.waterPrice + " " + data.getString("currency"));
                        owner.priceGasView.setText(owner.gasPrice + " " + data.getString("currency"));
                        owner.priceEleView.setText(owner.elePrice + " " + data.getString("currency"));
                    } else {
                        owner.priceWaterView.setText(owner.waterPrice + " €");
                        owner.priceGasView.setText(owner.gasPrice + " €");
                        owner.priceEleView.setText(owner.elePrice + " €");
                    }

                    JSONObject sumsObj = new JSONObject(data.getString("sumsDay"));
                    JSONObject unitObj = new JSONObject(data.getString("unit"));
                    owner.waterSum = sumsObj.getDouble("W");
                    owner.gasSum = sumsObj.getDouble("G");
                    owner.eleSum = sumsObj.getDouble("E");

                    owner.valueWaterView.setText(owner.waterSum + " "+ unitObj.getString("W"));
                    owner.valueGasView.setText(owner.gasSum + " " + unitObj.getString("G"));
                    owner.valueEleView.setText(owner.eleSum + " " + unitObj.getString("E"));

                    // The bar scale defaults to the sum of the three prices, truncated. Prices
                    // 12.7, 30.2 and 57.9 sum to 100.8, so max is 100 and the water bar shows 12
                    // of 100.
                    double maxValue = (owner.waterPrice + owner.gasPrice + owner.elePrice);
                    owner.waterSeekBar.setMax( (int)maxValue );
                    owner.gasSeekBar.setMax( (int)maxValue );
                    owner.eleSeekBar.setMax( (int)maxValue );

                    // A non-empty waterDayLimit, gasDayLimit or eleDayLimit preference replaces
                    // that bar's max with its integer value.
                    if(!AppPreferences.INSTANCE.getString("waterDayLimit").isEmpty()){
                        owner.waterSeekBar.setMax(Integer.parseInt(AppPreferences.INSTANCE.getString("waterDayLimit")));
                    }
                    if(!AppPreferences.INSTANCE.getString("gasDayLimit").isEmpty()){
                        owner.gasSeekBar.setMax(Integer.parseInt(AppPreferences.INSTANCE.getString("gasDayLimit")));
                    }
                    if(!AppPreferences.INSTANCE.getString("eleDayLimit").isEmpty()){
                        owner.eleSeekBar.setMax(Integer.parseInt(AppPreferences.INSTANCE.getString("eleDayLimit")));
                    }
                    // Progress is set from the price, not the consumption total, truncated to int.
                    owner.waterSeekBar.setProgress( (int)owner.waterPrice );
                    owner.gasSeekBar.setProgress((int)owner.gasPrice);
                    owner.eleSeekBar.setProgress( (int)owner.elePrice );

                    // The total shown is the untruncated sum of the three prices.
                    double totalCurrency = owner.waterPrice +
                            owner.gasPrice +
                            owner.elePrice;
                    if(Locale.getDefault().getLanguage().equals("cs")){
                        owner.totalCurrencyView.setText(totalCurrency + " " + data.getString("currency"));
                    } else {
                        owner.totalCurrencyView.setText(totalCurrency + " €");
                    }
                } catch (JSONException je) {
                    // A missing or malformed key stops the pass here. Views already set keep their
                    // new text and the others keep their old text.
                    je.printStackTrace();
                }
            } else if(owner.weekMode){
                try {
                    JSONObject pricesObj = new JSONObject(data.getString("pricesWeek"));
                    owner.waterPrice = pricesObj.getDouble("W");
                    owner.gasPrice = pricesObj.getDouble("G");
                    owner.elePrice = pricesObj.getDouble("E");
                    if(Locale.getDefault().getLanguage().equals("cs")) {
                        owner.priceWaterView.setText(owner.waterPrice + " " + data.getString("currency"));
                        owner.priceGasView.setText(owner.gasPrice + " " + data.getString("currency"));
                        owner.priceEleView.setText(owner.elePrice + " " + data.getString("currency"));
                    } else {
                        owner.priceWaterView.setText(owner.waterPrice + " €");
                        owner.priceGasView.setText(owner.gasPrice + " €");
                        owner.priceEleView.setText(owner.elePrice + " €");
                    }

                    JSONObject sumsObj = new JSONObject(data.getString("sumsWeek"));
                    JSONObject unitObj = new JSONObject(data.getString("unit"));
                    owner.waterSum = sumsObj.getDouble("W");
                    owner.gasSum = sumsObj.getDouble("G");
                    owner.eleSum = sumsObj.getDouble("E");

                    owner.valueWaterView.setText(owner.waterSum + " "+ unitObj.getString("W"));
                    owner.valueGasView.setText(owner.gasSum + " " + unitObj.getString("G"));
                    owner.valueEleView.setText(owner.eleSum + " " + unitObj.getString("E"));

                    double maxValue = (owner.waterPrice +
                            owner.gasPrice +
                            owner.elePrice);
                    owner.waterSeekBar.setMax((int)maxValue);
                    owner.gasSeekBar.setMax((int)maxValue);
                    owner.eleSeekBar.setMax((int)maxValue);

                    // Week limits come in the same way from the waterWeekLimit, gasWeekLimit and
                    // eleWeekLimit preferences.
                    if(!AppPreferences.INSTANCE.getString("waterWeekLimit").isEmpty()){
                        owner.waterSeekBar.setMax(Integer.parseInt(AppPreferences.INSTANCE.getString("waterWeekLimit")));
                    }
                    if(!AppPreferences.INSTANCE.getString("gasWeekLimit").isEmpty()){
                        owner.gasSeekBar.setMax(Integer.parseInt(AppPreferences.INSTANCE.getString("gasWeekLimit")));
                    }
                    if(!AppPreferences.INSTANCE.getString("eleWeekLimit").isEmpty()){
                        owner.eleSeekBar.setMax(Integer.parseInt(AppPreferences.INSTANCE.getString("eleWeekLimit")));
                    }
                    owner.waterSeekBar.setProgress( (int)owner.waterPrice );
                    owner.gasSeekBar.setProgress((int)owner.gasPrice);
                    owner.eleSeekBar.setProgress( (int )owner.elePrice );

                    double totalCurrency = owner.waterPrice +
                            owner.gasPrice +
                            owner.elePrice;

                    if(Locale.getDefault().getLanguage().equals("cs")){
                        owner.totalCurrencyView.setText(totalCurrency + " " + data.getString("currency"));
                    } else {
                        owner.totalCurrencyView.setText(totalCurrency + " €");
                    }
                } catch (JSONException je) {
                    je.printStackTrace();
                }
            }
        }

        // Reschedule the next update
        owner.handler.postDelayed(this, 1500);
    }
}
