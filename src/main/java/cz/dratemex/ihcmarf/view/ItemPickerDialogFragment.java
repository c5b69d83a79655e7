/*
 * Shows a list dialog of strings and reports the tapped string, together with the picker's
 * DataType, to a DataRequester. newInstance stores the string array and the type in the arguments.
 * onCreate reads them back and, for findRooms, also loads the rooms so that PickerListAdapter can
 * draw room icons and labels by row position. onCreateDialog picks a title for each type and
 * attaches PickerListAdapter for the types it decorates, and every type is also given setItems
 * with the same strings.
 */
package cz.dratemex.ihcmarf.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.dispatch.DataRequester;
import cz.dratemex.ihcmarf.dispatch.DataType;
import cz.dratemex.ihcmarf.model.Room;
import cz.dratemex.ihcmarf.provider.RoomTable;

public class ItemPickerDialogFragment extends android.support.v4.app.DialogFragment implements
		DialogInterface.OnClickListener {
	
	private String[] items;
	/**
	 * Filled only for findRooms; PickerListAdapter reads it by row position, so its order must
	 * match items.
	 */
	List rooms = new ArrayList<Room>();
	private DataRequester selectionListener;
	DataType pickerType;
	
	public static ItemPickerDialogFragment newInstance(String filterTypeList[], DataType dialogType) {
		ItemPickerDialogFragment f = new ItemPickerDialogFragment();
		
		Bundle b = new Bundle();
		b.putStringArray("data", filterTypeList);
		b.putSerializable("type", dialogType);

		f.setArguments(b);
		return f;
	}
	
	public void setSelectionListener(DataRequester selectionListener) {
		this.selectionListener = selectionListener;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pickerType= (DataType) getArguments().getSerializable("type");
		items = getArguments().getStringArray("data");
		if(pickerType == DataType.findRooms) {
			rooms = RoomTable.getRoomsExcludingIr();
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
		
		
		// The rooms, led, days, elanList, floorplans and default cases set only a title and rely
		// on setItems below for their rows.
		switch (pickerType) {
	      case roomType:
	    	  
	        builder.setTitle(R.string.selectProductType);
	        builder.setAdapter(new PickerListAdapter(this, getActivity(),
					android.R.layout.simple_list_item_1, items) , this);
	        break;
	      case deviceType:
	        builder.setTitle(R.string.selectProductType);
	        builder.setAdapter(new PickerListAdapter(this, getActivity(),
					android.R.layout.simple_list_item_1, items) , this);
	        break;
	      case cameraType:
		        builder.setTitle(R.string.selectProductType);
		        builder.setAdapter(new PickerListAdapter(this, getActivity(),
						android.R.layout.simple_list_item_1, items) , this);
		        break;
	      case contactType:
		        builder.setTitle(R.string.selectProductType);
		        builder.setAdapter(new PickerListAdapter(this, getActivity(),
						android.R.layout.simple_list_item_1, items) , this);
		        break;
		  case rooms:
			  builder.setTitle(R.string.selectRoom);
		        break;
	      case led:
			  	builder.setTitle(R.string.led);
		       break;
		  case days:
				builder.setTitle(R.string.day);
			 break;
		  case findRooms:
			    builder.setTitle(R.string.selectRoom);
			    builder.setAdapter(new PickerListAdapter(this, getActivity(), android.R.layout.simple_list_item_1, items), this);
			    break;
		  case elanList:
			  builder.setTitle(R.string.selectElan);
			  break;
		  case floorplans:
			  builder.setTitle(R.string.selectFloorplan);
			  break;
		  default:
			  builder.setTitle(R.string.selectProductType);
		} 
		
		
		
		builder.setItems(items, this);
		return builder.create();
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int position) {
		if (selectionListener != null) {
			// position indexes items, so for findRooms the reported value is the string at that
			// index, not the Room label drawn from rooms; taps are ignored when no listener is
			// set.
			selectionListener.executeWithValue(pickerType, items[position]);
		}
	}
}
