/*
 * Turns the controller connection button red. MainActivity posts it 2 s after a connecting event
 * unless a connected event cancels it.
 */
package cz.dratemex.ihcmarf.activity;

import cz.dratemex.ihc_marfpromo.R;

class RedIconTask implements Runnable {
   final MainActivity activity;

   RedIconTask(MainActivity activity) {
      this.activity = activity;
   }

   @Override
   public void run() {
      activity.elanConnectionBtn.setImageResource(R.color.red);
   }
}
