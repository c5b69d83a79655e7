/*
 * Copies a packed color from the scene RGB picker into the group's red, green and blue items as
 * ints in 0..255. For example, 0xFF8040 gives red 255, green 128 and blue 64. Items with other
 * commands are left unchanged, and a channel with no item is dropped.
 */
package cz.dratemex.ihcmarf.scenes;

import android.graphics.Color;

import cz.dratemex.ihcmarf.model.DeviceCommand;
import cz.dratemex.ihcmarf.view.ValueListener;

import java.util.Iterator;

class SceneColorListener implements ValueListener {

    final SceneActionAdapter adapter;
    final ActionGroup action;

    SceneColorListener(SceneActionAdapter adapter, ActionGroup action)
    {
        this.adapter = adapter;
        this.action = action;
    }

    @Override
    public void onValueChanged(int i)
    {
        for (Iterator iterator = action.items.iterator(); iterator.hasNext();)
        {
            DeviceActionItem functionValue = (DeviceActionItem)iterator.next();
            // Only the three color commands are matched; others fall through all branches.
            if(functionValue.action.factory == DeviceCommand.blue){
                functionValue.value = Color.blue(i);
            }else
            if(functionValue.action.factory == DeviceCommand.red){
                functionValue.value = Color.red(i);
            }else
            if(functionValue.action.factory == DeviceCommand.green){
                functionValue.value = Color.green(i);
            }
        }
    }
}
