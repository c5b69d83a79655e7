/*
 * Runs the main screen. It builds a swipeable page menu from stored rooms, cameras and feature
 * flags, with dot indicators and the titles of the neighbouring pages, and a side menu that slides
 * in and out. onCreate finds the views and checks the rating prompt. Each onResume rebuilds the
 * menu, registers the broadcast receivers, asks RequestService to install, and starts polling the
 * selected controller's HTTP endpoint every 20 s on a background thread. onPause stops the poll
 * and unregisters the receivers. The receivers update the connection icon, the status bar and the
 * menu through the shared handler and fields that onResume sets.
 */
package cz.dratemex.ihcmarf.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.common.AppPreferences;
import cz.dratemex.ihcmarf.common.FirmwareKeys;
import cz.dratemex.ihcmarf.common.ManualOpener;
import cz.dratemex.ihcmarf.guide.GuideActivity;
import cz.dratemex.ihcmarf.model.Elan;
import cz.dratemex.ihcmarf.network.RequestService;
import cz.dratemex.ihcmarf.network.RequestType;
import cz.dratemex.ihcmarf.provider.CameraTable;
import cz.dratemex.ihcmarf.provider.ElanTable;
import cz.dratemex.ihcmarf.provider.RoomTable;
import cz.dratemex.ihcmarf.view.MainPagerAdapter;
import cz.mitalor.log.Logger;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class MainActivity extends BaseActivity implements View.OnClickListener {
   private ViewPager fragmentPager;
   private ImageView sideMenuBtn;
   private LinearLayout sideMenu;
   /**
    * Captured in onCreate and put back on the side menu button at every resume.
    */
   private RelativeLayout.LayoutParams originalBtnParams;
   /**
    * Wrap-content params (-2 is WRAP_CONTENT). Opening the side menu adds a rule to them.
    */
   private RelativeLayout.LayoutParams defaultBtnParams;
   private String[] menuTitles;
   private Animation slideInAnimation;
   private Animation slideOutAnimation;
   ImageButton elanConnectionBtn;
   private Runnable tickHandlerTask;
   Handler handler;
   TextView elanStatusText;
   LinearLayout elanStatusBarLayout;
   MainPagerAdapter pagerAdapter;

   /**
    * Titles of the visible pages in pager order. Filled from resources on each reloadMenu.
    */
   ArrayList menuItems = new ArrayList();
   /**
    * One dot ImageView per page. Each is tagged with its page index so the selected dot can be
    * found by tag.
    */
   List pageIndicators = new ArrayList();
   /**
    * -1 means no page is remembered. onResume sets it before reloadMenu, which restores that page
    * if it still exists.
    */
   private int lastPageIndex = -1;

   int pendingIndex = 0;
   List pendingItems = new ArrayList();
   LinearLayout slideIndicatorLayout;

   @SuppressWarnings("unchecked")
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.activity_main);
      this.sideMenu = (LinearLayout)this.findViewById(R.id.sideMenu);
      // 8 is View.GONE, so the side menu starts hidden.
      this.sideMenu.setVisibility(8);
      this.slideInAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_left);
      this.slideOutAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_right);
      this.sideMenuBtn = (ImageView)this.findViewById(R.id.sideMenuBtn);
      this.sideMenuBtn.setOnClickListener(this);
      this.sideMenuBtn.bringToFront();
      TextView versionCode = (TextView)this.findViewById(R.id.versionCode);
      versionCode.setText(this.getString(R.string.version) + " 2.0.005");
      this.findViewById(R.id.favouriteBtn).setOnClickListener(this);
      this.findViewById(R.id.sceneBtn).setOnClickListener(this);
      this.findViewById(R.id.inelsBtn).setOnClickListener(this);
      this.findViewById(R.id.cameraBtn).setOnClickListener(this);
      this.findViewById(R.id.signOutBtn).setOnClickListener(this);
      this.findViewById(R.id.helpBtn).setOnClickListener(this);
      this.findViewById(R.id.settingsBtn).setOnClickListener(this);
      this.findViewById(R.id.eshopBtn).setOnClickListener(this);
      this.findViewById(R.id.historyBtn).setOnClickListener(this);
      this.elanConnectionBtn = (ImageButton)this.findViewById(R.id.elanConnectionIv);
      // Kept as the button's own params object so onResume can reapply them unchanged.
      this.originalBtnParams = (android.widget.RelativeLayout.LayoutParams)this.sideMenuBtn.getLayoutParams();
      this.defaultBtnParams = new android.widget.RelativeLayout.LayoutParams(-2, -2);
      this.elanStatusBarLayout = (LinearLayout)this.findViewById(R.id.elanStatusBar);
      this.elanStatusText = (TextView)this.findViewById(R.id.elanStatusBarTxt);
      this.fragmentPager = (ViewPager)this.findViewById(R.id.fragmentPager);
      this.slideIndicatorLayout = (LinearLayout)this.findViewById(R.id.slideTecky);
      Intent intent;
      // A launch from a push notification goes straight to the other-settings screen and passes
      // the flag on. The extra defaults to false when it is absent.
      if (this.getIntent().hasExtra("intent_push_notif") && this.getIntent().getBooleanExtra("intent_push_notif", false)) {
         intent = new Intent(this, OtherSettingsActivity.class);
         intent.putExtra("intent_push_notif", true);
         this.startActivity(intent);
      }
      // A launcher start with no gateway of the user's own opens the setup guide.
      if (Intent.ACTION_MAIN.equals(this.getIntent().getAction()) && ElanTable.countWithoutPromo() < 1) {
         this.startActivity(new Intent(this, GuideActivity.class));
      }
      // Runs once per activity creation, so the launch counter counts creations, not resumes.
      this.checkRatingPrompt();
   }
   private AtomicBoolean ratingPending = new AtomicBoolean(false);

   // Counts app launches and offers the rating dialog once ten have passed, unless already answered
   private void checkRatingPrompt(){
      // Prefs are private and named after the package. A missing count reads as 0.
      int count = this.getSharedPreferences(getPackageName(),MODE_PRIVATE).getInt(FirmwareKeys.LAUNCH_COUNT, 0);
      // The count grows only while it is at most 9. Trace: the first creation reads 0 and writes
      // 1, the tenth reads 9 and writes 10, and from the eleventh on the dialog shows on every
      // creation until RATING_DONE is true.
      if(count > 9){
         if((!this.getSharedPreferences(getPackageName(),MODE_PRIVATE).getBoolean(FirmwareKeys.RATING_DONE, false))){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            LayoutInflater inflater = this.getLayoutInflater();
            View convertView = (View) inflater.inflate(R.layout.dialog_rating, null);
            builder.setView(convertView);
            android.app.AlertDialog dialog = builder.show();
            // Stretches the shown dialog to full width, with height wrapping its content.
            dialog.getWindow().setLayout( ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The buttons get the shown dialog instance so each handler can dismiss it.
            setupRatingButtons(convertView, dialog);
         }
      } else {
         SharedPreferences.Editor prefsEditor = this.getSharedPreferences(getPackageName(),MODE_PRIVATE).edit();
         prefsEditor.putInt(FirmwareKeys.LAUNCH_COUNT, count + 1).commit();
      }
   }

   private void setupRatingButtons(View dialogView, final AlertDialog dialog) {
      // One editor is shared by the yes and no handlers. Each commits synchronously before
      // dismissing.
      final SharedPreferences.Editor prefsEditor = this.getSharedPreferences(getPackageName(),MODE_PRIVATE).edit();
      View rateYes = dialogView.findViewById(R.id.rate_dialog_yes);
      rateYes.setOnClickListener(new View.OnClickListener() {
         public void onClick(View view) {
            prefsEditor.putBoolean(FirmwareKeys.RATING_DONE, true).commit();
            dialog.dismiss();
            // Opens this app's store listing through the market: scheme, built from the runtime
            // package name.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + MainActivity.this.getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MainActivity.this.startActivity(intent);
         }
      });
      View rateMaybe = dialogView.findViewById(R.id.rate_dialog_maybe);
      // Only dismisses. RATING_DONE stays false, so the dialog comes back on the next creation.
      rateMaybe.setOnClickListener(new DismissDialogListener(this, dialog));
      View rateNo = dialogView.findViewById(R.id.rate_dialog_no);
      rateNo.setOnClickListener(new View.OnClickListener() {
         public void onClick(View view) {
            // Declining counts as done, so the prompt is never shown again.
            prefsEditor.putBoolean(FirmwareKeys.RATING_DONE, true).commit();
            dialog.dismiss();
         }
      });
   }
   
   @SuppressWarnings("unchecked")
   public void reloadMenu(){
      this.fragmentPager = null;
      this.pagerAdapter = null;
      // The pager is looked up again so the new adapter is attached to the view currently in the
      // layout.
      this.fragmentPager = (ViewPager)this.findViewById(R.id.fragmentPager);
      // Starts from the full resource list each time, so removals from an earlier reload do not
      // carry over.
      this.menuTitles = this.getResources().getStringArray(R.array.menuSwitch);
      this.menuItems.clear();
      this.pageIndicators.clear();
      this.slideIndicatorLayout.removeAllViews();
      menuItems.addAll(Arrays.asList(this.menuTitles));
      
      if (RoomTable.count() == 1) {
         // With exactly one room, the rooms title is replaced in place by devices, so the page
         // keeps its position.
         this.menuItems.set(this.menuItems.indexOf(this.getString(R.string.rooms)), this.getString(R.string.devices));
      }
      if(CameraTable.count() < 1) {
         // remove(Object) drops the first matching title and does nothing when the title is
         // absent. The same holds for the feature checks below.
         this.menuItems.remove(this.getString(R.string.cameras)); 
      }
      // Intercom, energy and alarm pages appear only when their preference flag is true.
      if (!AppPreferences.INSTANCE.getBoolean(getString(R.string.sipkey))) {
         this.menuItems.remove(this.getString(R.string.intercom));
      }
      if (!AppPreferences.INSTANCE.getBoolean(getString(R.string.energyKey))) {
         this.menuItems.remove(this.getString(R.string.energy_measurement));
      }
      if (!AppPreferences.INSTANCE.getBoolean(getString(R.string.alarmKey))) {
         this.menuItems.remove(this.getString(R.string.alarm));
      }
      
      this.menuTitles = new String[this.menuItems.size()];
      // menuTitles now holds the filtered titles in the same order as menuItems.
      this.menuTitles = (String[])this.menuItems.toArray(this.menuTitles);
      
      if(this.getSupportFragmentManager().getFragments() != null) {
         // Empties whatever list the fragment manager returns before a new adapter is attached.
         // The null check covers a manager that reports no list.
         this.getSupportFragmentManager().getFragments().clear();
      }
      
      this.pagerAdapter = new MainPagerAdapter(this.getSupportFragmentManager(), this);
      this.fragmentPager.setAdapter(this.pagerAdapter);

      // The start page is devices when there is one room, otherwise rooms.
      int selectIndex = 0;
      if (RoomTable.count() == 1) {
         selectIndex = this.menuItems.indexOf(this.getString(R.string.devices));
      } else {
         selectIndex = this.menuItems.indexOf(this.getString(R.string.rooms));
      }

      this.fragmentPager.setCurrentItem(selectIndex);

      int i;
      // Tags run in reverse. With 5 pages, i=0 gets tag 4 and i=4 gets tag 0.
      for(i = 0; i <= this.menuItems.size() - 1; ++i) {
         this.pageIndicators.add(new ImageView(this));
         ((ImageView)this.pageIndicators.get(i)).setTag(this.menuItems.size() - 1 - i);
      }

      // Each dot is 50 px wide and wraps its height.
      final android.widget.LinearLayout.LayoutParams layoutParams = new android.widget.LinearLayout.LayoutParams(50, -2);
      Iterator iterator = this.pageIndicators.iterator();

      while(iterator.hasNext()) {
         ImageView imageView = (ImageView)iterator.next();
         // The Integer tag is compared by equals with the boxed index, so values are matched, not
         // references.
         if (imageView.getTag().equals(selectIndex)) {
            imageView.setImageResource(R.drawable.tecky_stranky_on);
         } else {
            imageView.setImageResource(R.drawable.tecky_stranky_off);
         }

         // Inserting each dot at position 0 undoes the reversed tags. With 5 pages the layout
         // order becomes tags 0,1,2,3,4, left to right, matching page order.
         this.slideIndicatorLayout.addView(imageView, 0, layoutParams);
      }

      // Current title plus left and right neighbours, all upper-cased. A neighbour label is empty
      // at either end of the list.
      final TextView actualBox = (TextView)this.findViewById(R.id.actual);
      final TextView nextLeftBox = (TextView)this.findViewById(R.id.nextLeft);
      final TextView nextRightBox = (TextView)this.findViewById(R.id.nextRight);
      actualBox.setText(((String)this.menuItems.get(selectIndex)).toUpperCase());
      if (selectIndex > 0) {
         nextLeftBox.setText(((String)this.menuItems.get(selectIndex - 1)).toUpperCase());
      } else {
         nextLeftBox.setText("");
      }

      if (selectIndex < this.menuItems.size() - 1) {
         nextRightBox.setText(((String)this.menuItems.get(selectIndex + 1)).toUpperCase());
      } else {
         nextRightBox.setText("");
      }

      // Attached after the first setCurrentItem, which is why the labels above were set by hand.
      // Later selections come through here.
      this.fragmentPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
         public void onPageSelected(int selectedIndex) {
            Iterator iterator = MainActivity.this.pageIndicators.iterator();
            // Dots are removed and re-added in the same reversed order, with only their on/off
            // image changed.
            MainActivity.this.slideIndicatorLayout.removeAllViews();
            
            while(iterator.hasNext()) {
               ImageView imageViewx = (ImageView)iterator.next();
               if (imageViewx.getTag().equals(selectedIndex)) {
                  imageViewx.setImageResource(R.drawable.tecky_stranky_on);
               } else {
                  imageViewx.setImageResource(R.drawable.tecky_stranky_off);
               }

               MainActivity.this.slideIndicatorLayout.addView(imageViewx, 0, layoutParams);
            }

            // Same neighbour rule as the initial labels. For index 0 of 3 pages: left is empty and
            // right is page 1.
            actualBox.setText(((String)MainActivity.this.menuItems.get(selectedIndex)).toUpperCase());
            String betweenString = "";
            if (selectedIndex > 0) {
               betweenString = ((String)MainActivity.this.menuItems.get(selectedIndex - 1)).toUpperCase();
               nextLeftBox.setText(betweenString);
            } else {
               nextLeftBox.setText("");
            }

            if (selectedIndex < MainActivity.this.menuItems.size() - 1) {
               betweenString = ((String)MainActivity.this.menuItems.get(selectedIndex + 1)).toUpperCase();
               nextRightBox.setText(betweenString);
            } else {
               nextRightBox.setText("");
            }

         }

         public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
         }

         public void onPageScrollStateChanged(int state) {
         }
      });

      // The remembered page is restored only if it is still within the rebuilt page count, since
      // pages may have been removed. This fires onPageSelected and updates the dots and labels.
      if(this.lastPageIndex >= 0) {
         if (pagerAdapter != null && this.lastPageIndex < this.pagerAdapter.getCount()) {
            this.fragmentPager.setCurrentItem(this.lastPageIndex);
         }
      }   
      this.pagerAdapter.notifyDataSetChanged();
   }
   
   @Override
   public void onResume(){
      super.onResume();
      // The empty view is shown while there is no controller other than the promo one.
      if(ElanTable.countWithoutPromo() < 1){
         this.findViewById(R.id.emptyView).setVisibility(View.VISIBLE);
      } else {
         this.findViewById(R.id.emptyView).setVisibility(View.GONE);
      }
      
      // Time sync is scheduled only when the syncTime preference is true.
      if (AppPreferences.INSTANCE.getBoolean(this.getString(R.string.syncTime))) {
         this.refreshAfterDelay();
      }
      
      // Each resume closes the side menu and puts the button's original params back.
      this.sideMenu.setVisibility(8);
      this.sideMenuBtn.setLayoutParams(this.originalBtnParams);
      // On the first resume after creation the adapter is still null, so lastPageIndex stays -1
      // and reloadMenu uses the start page.
      if (this.pagerAdapter != null && this.fragmentPager != null) {
         this.lastPageIndex = this.fragmentPager.getCurrentItem();
         // Pager has no pages laid out: fall back to the second page, or the first one if the second shows scenes
         if (this.fragmentPager.getChildCount() < 1) {
            this.lastPageIndex = 1;
            if (this.pagerAdapter.getItem(this.lastPageIndex) instanceof SceneFragment) {
               --this.lastPageIndex;
            }
         }
      }
      // Must come after lastPageIndex is captured, because it replaces the adapter.
      this.reloadMenu();
      
      // Actions are the package name plus a suffix. Each registration here is paired with an
      // unregister in onPause.
      this.registerReceiver(this.installBeginReceiver, new IntentFilter(this.getPackageName() + "INSTALLATION_BEGIN"));
      this.registerReceiver(this.installEndReceiver, new IntentFilter(this.getPackageName() + "INSTALLATION_END"));
      this.registerReceiver(this.elanConnectionReceiver, new IntentFilter(this.getPackageName() + "ELAN_CONNECTION_CHANGED"));
      this.registerReceiver(this.connectedReceiver, new IntentFilter(this.getPackageName() + "intent_connected"));
      this.registerReceiver(this.appApiOldReceiver, new IntentFilter(this.getPackageName() + "intent_app_api_old"));
      this.registerReceiver(this.elanApiOldReceiver, new IntentFilter(this.getPackageName() + "intent_elan_api_old"));
            
      // Requests an install from RequestService on every resume.
      this.startService(new Intent(this, RequestService.class).putExtra("requestType", RequestType.install));
      // Static reference read by the receivers, which ignore broadcasts while it is null.
      instance = this;
      // A fresh handler on each resume. The first poll runs after 2 s, and ElanPollRunnable then
      // reschedules itself.
      this.handler = new Handler();
      this.tickHandlerTask = new ElanPollRunnable(this);
      this.handler.postDelayed(this.tickHandlerTask, 2000L);
   }
   
   @Override
   public void onPause() {
      super.onPause();
      // Removes the poll chain. This works because ElanPollRunnable reposts the same
      // tickHandlerTask object.
      this.handler.removeCallbacks(this.tickHandlerTask);

      // If one receiver is not registered, the IllegalArgumentException is logged and any
      // receivers later in this list stay registered.
      try {
         this.unregisterReceiver(this.installEndReceiver);
         this.unregisterReceiver(this.installBeginReceiver);
         this.unregisterReceiver(this.elanConnectionReceiver);
         this.unregisterReceiver(this.connectedReceiver);
         this.unregisterReceiver(this.elanApiOldReceiver);
         this.unregisterReceiver(this.appApiOldReceiver);
      } catch (IllegalArgumentException e) {
         Logger.error(MainActivity.class, e.getMessage(), e);
      }
   }

   public void onBackPressed() {
      // 0 is View.VISIBLE. Back closes an open side menu first instead of asking to exit.
      if (sideMenu.getVisibility() == 0) {
         sideMenu.startAnimation(this.slideOutAnimation);
         sideMenu.setVisibility(8);
         fragmentPager.setVisibility(0);
      } else {
         (new AlertDialog.Builder(this)).setMessage(R.string.confirm_exit_dialog_title).setNegativeButton(android.R.string.no, (DialogInterface.OnClickListener)null).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            // The current page's fragment must be a BaseModuleFragment, or the cast throws before
            // finish runs.
            public void onClick(DialogInterface dialog, int which) {
               ((BaseModuleFragment)MainActivity.this.pagerAdapter.getItem(MainActivity.this.fragmentPager.getCurrentItem())).closeModule();
               
               MainActivity.this.finish();
            }
         }).create().show();
      }

   }

   /**
    * The menu key opens settings. Returning false keeps any options menu from being shown.
    */
   public boolean onCreateOptionsMenu(Menu menu) {
      this.startActivity(new Intent(this, SettingsActivity2.class));
      return false;
   }

   public void onClick(View v) {
      switch(v.getId()) {
      case R.id.sideMenuBtn:
         // Toggles the side menu with the slide animations. Rule 9 is ALIGN_PARENT_LEFT, added to
         // the stored wrap-content params.
         if (sideMenu.getVisibility() == 8) {
            sideMenu.setVisibility(0);
            sideMenu.startAnimation(this.slideInAnimation);
            this.defaultBtnParams.addRule(9);
         } else {
            sideMenu.startAnimation(this.slideOutAnimation);
            sideMenu.setVisibility(8);
            fragmentPager.setVisibility(0);
         }
         break;
      case R.id.controlBoxRight:
         this.startActivity(new Intent(this, SettingsActivity2.class));
         break;
      case R.id.settingsBtn:
         this.startActivity(new Intent(this, SettingsActivity2.class));
         break;
      case R.id.historyBtn:
         this.startActivity(new Intent(this, HistoryActivity.class));
         break;
      case R.id.eshopBtn:
         this.startActivity(new Intent(this, EshopActivity.class));
         break;
      case R.id.helpBtn:
         ManualOpener.INSTANCE.openManual(this);
         break;
      case R.id.signOutBtn:
         (new AlertDialog.Builder(this)).setMessage(R.string.confirm_exit_dialog_title).setNegativeButton(android.R.string.no, (DialogInterface.OnClickListener)null).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
               MainActivity.this.finish();
            }
         }).create().show();
      }

   }

   /**
    * Posted 2 s after a connecting event and cancelled by a connected event, so the icon turns red
    * only if connecting takes longer than 2 s.
    */
   Runnable redIconTaskRunnable = new RedIconTask(this);
   /**
    * Posts TimeSyncRunnable after 1 s on a new handler, which is passed along with it.
    */
   public void refreshAfterDelay() {
      Handler h = new Handler();
      h.postDelayed(new TimeSyncRunnable(this, h), 1000L);
   }

   /**
    * Every receiver is created per activity instance and holds that instance.
    */
   private BroadcastReceiver elanConnectionReceiver = new ConnectionStateReceiver(this);
   private BroadcastReceiver installBeginReceiver = new InstallBeginReceiver(this);
   private BroadcastReceiver installEndReceiver = new InstallEndReceiver(this);
   private BroadcastReceiver connectedReceiver = new FirmwareVersionReceiver(this);
   private BroadcastReceiver elanApiOldReceiver = new ElanApiOldReceiver(this);
   private BroadcastReceiver appApiOldReceiver = new AppApiOldReceiver(this);
   /**
    * The most recently resumed activity.
    */
   private static MainActivity instance;
   
   /**
    * Runs the network check on the shared thread pool so it never blocks the UI thread.
    */
   private void checkConnectionAsync(Elan elan){
      (new ConnectionCheckTask(this)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Elan[]{elan});
   }

   Boolean checkConnection(Elan elan){
      try {
         String link = "http://" + elan.ip + ":" + elan.port + "/api";
         Log.e("CONN", "CHECK CONN");
         HttpURLConnection conn = (HttpURLConnection) new URL(link).openConnection();
         conn.setReadTimeout(10000);
         conn.setConnectTimeout(10000);
         conn.setRequestMethod("GET");
         conn.setDoInput(true);
         conn.connect();
         Log.e("CONN", "CONN OK");
         return true;
      } catch (Exception e) {
         e.printStackTrace();
         Log.e("CONN", "CONN FAILED");
         return false;
      }
   }
   
   private static class ConnectionStateReceiver extends BroadcastReceiver {
      final MainActivity activity;

      ConnectionStateReceiver(MainActivity activity){
         this.activity = activity;
      }

      public void onReceive(Context context, Intent intent) {
         // Ignores events until onResume has set instance.
         if (instance == null) {
            return;
         }

         // A missing extra or any other event value changes nothing.
         ConnectionStateEvent event = (ConnectionStateEvent)intent.getSerializableExtra("CONNECTION_STATE");
         if (event == ConnectionStateEvent.CONNECTION_EVENT_CONNECTED) {
            // Connected cancels the pending red-icon task and hides the status bar.
            activity.handler.removeCallbacks(activity.redIconTaskRunnable);
            activity.elanStatusBarLayout.setVisibility(8);
         } else if (event == ConnectionStateEvent.CONNECTION_EVENT_FAILURE) {
            // Failure turns the icon orange and shows the bar with the failure text.
            activity.elanConnectionBtn.setImageResource(R.color.orange);
            activity.elanStatusBarLayout.setVisibility(0);
            activity.elanStatusText.setText(R.string.elan_connection_failure);
         } else if (event == ConnectionStateEvent.CONNECTION_EVENT_CONNECTING) {
            // Connecting restarts the 2 s red-icon timer, so repeated connecting events keep
            // pushing it back.
            activity.handler.removeCallbacks(activity.redIconTaskRunnable);
            activity.handler.postDelayed(activity.redIconTaskRunnable, 2000L);
         }

      }
   }

   private static class InstallBeginReceiver extends BroadcastReceiver {
      final MainActivity activity;

      InstallBeginReceiver(MainActivity activity){
         this.activity = activity;
      }

      public void onReceive(Context context, Intent intent) {
         // Records install state 1, then opens InstallActivity. SINGLE_TOP reuses an instance
         // already on top instead of stacking another.
         AppPreferences.INSTANCE.putInt(IntentKeys.INSTALL_STATE, 1);
         intent = new Intent(context, InstallActivity.class);
         intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
         activity.startActivity(intent);
      }
   }

   private static class InstallEndReceiver extends BroadcastReceiver {
      final MainActivity activity;

      InstallEndReceiver(MainActivity activity) {
         this.activity = activity;
      }

      public void onReceive(Context context, Intent intent) {
         // The menu is rebuilt after install. If no controller of the user's own remains, the
         // empty view is shown and the activity finishes.
         activity.reloadMenu();
         if (ElanTable.countWithoutPromo() < 1) {
            activity.findViewById(R.id.emptyView).setVisibility(View.VISIBLE);
            activity.finish();
         } else {
            activity.findViewById(R.id.emptyView).setVisibility(View.GONE);
         }

      }
   }

   private static class ElanApiOldReceiver extends BroadcastReceiver {
      /**
       * Static, so each new receiver's constructor overwrites it. onReceive only points it back at
       * the current instance.
       */
      static MainActivity activity;

      ElanApiOldReceiver(MainActivity activity) {
         ElanApiOldReceiver.activity = activity;
      }

      public void onReceive(Context context, Intent intent) {
         if (ElanApiOldReceiver.activity != MainActivity.instance) {
            activity = MainActivity.instance;
         }

      }
   }

   private static class AppApiOldReceiver extends BroadcastReceiver {
      /**
       * Static like its sibling: set by the constructor and resynced to instance on each
       * broadcast.
       */
      private static MainActivity activity;

      AppApiOldReceiver(MainActivity activity) {
         AppApiOldReceiver.activity = activity;
      }

      public void onReceive(Context context, Intent intent) {
         if (AppApiOldReceiver.activity != MainActivity.instance) {
            activity = MainActivity.instance;
         }

      }
   }

   private static class ElanPollRunnable implements Runnable {
      final MainActivity activity;

      ElanPollRunnable(MainActivity activity) {
         this.activity = activity;
      }

      public void run() {
         // The check is skipped while no controller is selected. The next one is scheduled 20 s
         // later.
         List selected = ElanTable.getSelected();
         // Only the first selected controller is checked.
         if (!selected.isEmpty()) activity.checkConnectionAsync((Elan)selected.get(0));
         // Reposts tickHandlerTask rather than this object directly, so onPause's removeCallbacks
         // on that field ends the chain.
         activity.handler.postDelayed(activity.tickHandlerTask, 20000L);
      }
   }
}
