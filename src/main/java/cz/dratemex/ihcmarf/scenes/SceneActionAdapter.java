/*
 * Binds the scene editor's action list. Each group row shows a translated label and an arrow whose
 * expanded state lives in host.currentDevice.checkedItems, keyed by group position. Each child
 * row's layout is chosen by action type and wired to a listener that writes edits straight back
 * into the group's DeviceActionItem values. getGroupView expands or collapses host.deviceList to
 * match checkedItems on every rebind. selectPosition, showPosition and moveGroup change that state
 * or the list order and then call notifyDataSetChanged, so every row is rebound.
 */
package cz.dratemex.ihcmarf.scenes;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.common.UiResources;
import cz.dratemex.ihcmarf.model.DeviceCommand;
import cz.dratemex.ihcmarf.view.NumberPicker;
import cz.dratemex.ihcmarf.view.SceneRgbPicker;

/**
 * Expandable list over host.currentDevice.filteredActions: each group is one ActionGroup with at most one
 * child row, which holds the editor for that action type.
 */
class SceneActionAdapter extends BaseExpandableListAdapter {
    /**
     * Owner of all shared state read here: currentDevice (filteredActions and checkedItems) and
     * deviceList.
     */
    final SceneAddFragment host;
    private LayoutInflater inflater;
    /**
     * When true, the group row at selectedGroup is drawn INVISIBLE; selectedGroup starts at 0.
     */
    private boolean itemHidden;
    private int selectedGroup;
    public SceneActionAdapter(SceneAddFragment host, Context context) {
        super();
        this.host = host;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getChildTypeCount() {
        // Must exceed the largest value getChildType returns (4) so each recycled child view keeps
        // to one layout.
        return 5;
    }

    /**
     * Collapses the group by writing false to its entry and hides its row until showPosition is
     * called for it.
     */
    public void selectPosition(int position) {
        host.currentDevice.checkedItems.put(position, false);
        itemHidden = true;
        selectedGroup = position;
        notifyDataSetChanged();
    }

    public void showPosition(int position) {
        itemHidden = false;
        selectedGroup = position;
        notifyDataSetChanged();
    }

    /**
     * Only element 0 of each array is used. Removing before inserting means a move from 1 to 3 in
     * [A,B,C,D] yields [A,C,D,B]. Only the destination's entry is reset to collapsed; other
     * entries stay keyed by position, so they don't follow their actions.
     */
    public void moveGroup(int oldPosition[], int newPosition[]) {

        int pos1 = oldPosition[0];
        int pos2 = newPosition[0];

        ActionGroup action1 = host.currentDevice.filteredActions.get(pos1);
        host.currentDevice.filteredActions.remove(pos1);
        host.currentDevice.filteredActions.add(pos2,action1);

        host.currentDevice.checkedItems.put(pos2, false);
        notifyDataSetChanged();

    }

    @Override
    public int getChildType(int i, int i1) {
        // Brightness (1) and the default (0) differ in type but are both drawn by getRealView.
        switch (getAction(i).type){
            case rgb: return 2;
            case onOff: return 3;
            case time: return 4;
            case brightness : return 1;
            default: return 0;
        }
    }

    @Override
    public Object getChild(int i, int i1) {
        // Children carry no data object; binding reads the action through getAction(i).
        return null;
    }

    @Override
    public long getChildId(int i, int i1) {
        return 0;
    }

    @Override
    public View getChildView(final int i, int i1, boolean b, View view, ViewGroup viewGroup) {
        // The child index is ignored because a group has at most one child row.
        switch(getAction(i).type){
            case rgb:
                return getRgbView(getAction(i),view,viewGroup);
            case onOff:
                return getOnOffView(getAction(i),view,viewGroup);
            case time:
                return getTimeView(getAction(i),view,viewGroup);
            default:
                return getRealView(getAction(i),view,viewGroup);
        }

    }

    private View getTimeView(ActionGroup action, View view, ViewGroup viewGroup) {
        // A recycled view is reused as is; getChildType guarantees it has this layout.
        if(view == null){
            view = inflater.inflate(R.layout.item_scene_time,viewGroup,false);
        }
        DeviceActionItem functionValue = action.items.get(0);
        NumberPicker numberPicker = (NumberPicker) view.findViewById(R.id.numberPicker);
        numberPicker.setTag(functionValue);
        // Only the first item is used, and its value is parsed through its string form, so it may
        // hold an Integer or a String (TimeChangeListener stores a String).
        numberPicker.setMaxSeconds(functionValue.action.intMax);
        numberPicker.setMinSeconds(functionValue.action.intMin);
        numberPicker.setSeconds(Integer.valueOf(functionValue.value + ""));

        // A fresh listener is attached on each bind; it finds the item through the picker's tag
        // set above, so a recycled picker edits the current item.
        numberPicker.setOnSecondsChangeListener(new TimeChangeListener(this,numberPicker));

        return view;
    }

    private View getOnOffView(ActionGroup action, View view, ViewGroup viewGroup) {
        if(view == null){
            view = inflater.inflate(R.layout.item_scene_onoff,viewGroup,false);
        }
        final DeviceActionItem functionValue = action.items.get(0);
        // Anything other than "true" (case ignored), including null, which becomes "null", reads
        // as off.
        boolean ison = Boolean.valueOf(functionValue.value + "");
        final CheckedTextView on = (CheckedTextView) view.findViewById(R.id.itemSceneOff);
        final CheckedTextView off = (CheckedTextView) view.findViewById(R.id.itemSceneOn);
        // Tapping itemSceneOff stores false and checks it; tapping itemSceneOn stores true and
        // checks it.
        on.setOnClickListener(new OffClickListener(this,on,off,functionValue));
        off.setOnClickListener(new OnClickListener(this,off,on,functionValue));
        // a recycled view may still carry the previous item's state, so both buttons are set
        if(ison){
            off.setChecked(true);
            on.setChecked(false);
        }else{
            on.setChecked(true);
            off.setChecked(false);
        }
        return view;
    }

    private View getRgbView(ActionGroup action, View view, ViewGroup viewGroup) {
        if(view == null){
            view = inflater.inflate(R.layout.item_scene_rgb,viewGroup,false);
        }
        // A channel with no matching item stays 0; items with other commands are skipped.
        int red = 0, green = 0, blue = 0;
        for(DeviceActionItem item : action.items){
            if(item.action.factory == DeviceCommand.blue){
                blue = Integer.valueOf(item.value + "");
            }else if (item.action.factory == DeviceCommand.green){
                green = Integer.valueOf(item.value + "");
            }else
            if (item.action.factory == DeviceCommand.red){
                red = Integer.valueOf(item.value + "");
            }
        }

        final SceneRgbPicker sceneRgbPicker = (SceneRgbPicker) view.findViewById(R.id.sceneRgbPicker);
        sceneRgbPicker.setColor(Color.rgb(red, green, blue));
        // The listener is bound to this group's ActionGroup, so a recycled picker writes to the
        // action bound now.
        sceneRgbPicker.setOnSceneRgbPickerColorChangeListener(new SceneColorListener(this,action));
        ViewGroup viewGroup1 = (ViewGroup) view.findViewById(R.id.sceneRgbSubColorContainer);
        // Each swatch in the container needs a hex String tag, which SubColorClickListener parses.
        for(int i = 0; i < viewGroup1.getChildCount();i++){
            viewGroup1.getChildAt(i).setOnClickListener(new SubColorClickListener(this,sceneRgbPicker));
        }
        return view;
    }

    private View getRealView(ActionGroup action, View view, ViewGroup viewGroup) {
        if(view == null){
            view = inflater.inflate(R.layout.item_scene_real,viewGroup,false);
        }
        DeviceActionItem functionValue = action.items.get(0);
        int minValue = functionValue.action.intMin;
        int maxValue = functionValue.action.intMax;
        // Maps the stored value into 0..100: with min 0, max 255 and value 128, 128 / 255 = 0.502,
        // which shows as 50%.
        double value = ( (Integer.valueOf(functionValue.value + "") - minValue)/(double)(maxValue-minValue));
        value *= 100;
        int percentage = (int) value;

        TextView percentageView = (TextView) view.findViewById(R.id.sceneSliderActual);
        SeekBar seekBar = (SeekBar) view.findViewById(R.id.sceneSeekbar);
        // detach the previous item of a recycled view so its listener does not overwrite that item
        seekBar.setTag(null);
        // Because the tag was cleared first, the progress change here is skipped by
        // SeekBarListener, which ignores a null tag.
        seekBar.setProgress((int)percentage);

        percentageView.setText(percentage + "%");

        // The item is attached only after the progress and label show its value, so later changes
        // come from the user.
        seekBar.setTag(functionValue);
        seekBar.setOnSeekBarChangeListener(new SeekBarListener(this,percentageView));
        return view;
    }

    @Override
    public int getChildrenCount(int i) {
        // Types not listed get no child row, so their groups have nothing to expand.
        switch (getAction(i).type){
            case brightness:
            case rgb:
            case onOff:
            case time:
                return 1;
            default:
                return 0;
        }
    }

    @Override
    public Object getGroup(int i) {
        return getAction(i);
    }
    public ActionGroup getAction(int position) {
        return host.currentDevice.filteredActions.get(position);
    }

    @Override
    public int getGroupCount() {
        // The count follows filteredActions directly, so changes to that list must be followed by
        // notifyDataSetChanged.
        return host.currentDevice.filteredActions.size();
    }

    @Override
    public long getGroupId(int i) {
        // Every group id is 0, which only works while hasStableIds returns false.
        return 0;
    }

    @Override
    public View getGroupView(int i, boolean b, View view, ViewGroup viewGroup) {
        ActionGroup action = getAction(i);
        if(view == null){
            view = inflater.inflate(R.layout.item_scene_action,viewGroup,false);
        }
        ((TextView)view.findViewById(R.id.sceneActionTitle)).setText(UiResources.translateAction(action.label));

        // A group position with no checkedItems entry reads as collapsed.
        if(host.currentDevice.checkedItems.get(i)){
            ((ImageView)view.findViewById(R.id.sceneActionArrow)).setImageResource(R.drawable.scene_arrow_expanded);
            // Expansion follows checkedItems on each rebind; ExpandClickListener only flips the
            // entry and asks for a rebind.
            host.deviceList.expandGroup(i);
        }else {
            ((ImageView)view.findViewById(R.id.sceneActionArrow)).setImageResource(R.drawable.scene_arrow);
            host.deviceList.collapseGroup(i);
        }

        // noAction groups hide the arrow and get no new expand listener.
        if(action.type == ActionType.noAction){
            view.findViewById(R.id.sceneActionArrow).setVisibility(View.INVISIBLE);
        }else {
            view.findViewById(R.id.sceneActionArrow).setVisibility(View.VISIBLE);
            view.findViewById(R.id.sceneActionArrow).setOnClickListener(new ExpandClickListener(this,i));
        }

        // Every other row is forced back to VISIBLE because a recycled view may have been hidden
        // earlier.
        if(i == selectedGroup){
            view.setVisibility(itemHidden ? View.INVISIBLE : View.VISIBLE);
        }else view.setVisibility(View.VISIBLE);
        return view;
    }

    @Override
    public boolean hasStableIds() {
        // Must stay false because getGroupId and getChildId return 0 for every row.
        return false;
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        return true;
    }
}
