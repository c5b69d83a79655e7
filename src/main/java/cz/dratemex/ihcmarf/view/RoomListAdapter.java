/*
 * Lays out rooms as rows of one or two tiles, one row per RoomPair in the model. A row's view type
 * is its PairType ordinal, so a recycled row passed back to getView has the same pair kind and
 * already holds a right tile when one is needed. getView inflates a room_row with its tiles once
 * per new row, stores them in a TileHolder tag, then fills each tile through bindTile. The
 * alignLeft field carries the tile side from getView into bindTile, so it has to be set right
 * before each call.
 */
package cz.dratemex.ihcmarf.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cz.dratemex.ihc_marfpromo.R;
import cz.dratemex.ihcmarf.activity.TileTouchListener;
import cz.dratemex.ihcmarf.common.UiResources;
import cz.dratemex.ihcmarf.model.PairType;
import cz.dratemex.ihcmarf.model.Room;
import cz.dratemex.ihcmarf.model.RoomPair;
import cz.dratemex.ihcmarf.model.RoomPairList;

import java.util.List;

public class RoomListAdapter extends BaseAdapter
{
	private RoomPairList model;
	private LayoutInflater inflater;
	private TileHolder viewHolder;
	private TileTouchListener touchListener;
	public int rowCounter = 0;
	LinearLayout rowLayout;
	public boolean alignLeft;
	public List rooms;

	public RoomListAdapter(Context context, RoomPairList model, TileTouchListener listener, List rooms)
	{
		this.model = model;
		inflater = LayoutInflater.from(context);
		touchListener = listener;
		this.rooms = rooms;
	}

	@Override
	public int getCount()
	{
		return model.size();
	}

	@Override
	public int getViewTypeCount()
	{
		// One view type per PairType constant, matching the ordinal used by getItemViewType.
		return PairType.values().length;
	}

	@Override
	public int getItemViewType(int position)
	{
		return getRoom(position).kind.ordinal();
	}

	public RoomPair getRoom(int position)
	{
		return (RoomPair) model.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public Object getItem(int index)
	{
		return getRoom(index);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		RoomPair room = getRoom(position);

		if(convertView == null)
		{
			// The holder lives in a field and is replaced on every call, so it only describes the
			// row being bound now.
			viewHolder = new TileHolder(this);
			convertView = inflater.inflate(R.layout.room_row, parent, false);

			rowLayout = (LinearLayout) convertView.findViewById(R.id.linearLayout);
			FrameLayout leftCell = (FrameLayout) convertView.findViewById(R.id.leftHalfTile);
			// The tile is inflated against leftCell only for its layout params; it is attached
			// explicitly once its id, background and touch listener are set.
			viewHolder.leftTile = (RelativeLayout) inflater.inflate(R.layout.room_tile, leftCell, false);
			viewHolder.leftTile.setId(R.id.leftTile);
			viewHolder.leftTile.setBackgroundResource(R.drawable.kolecko_leva);
			viewHolder.leftTile.setOnTouchListener(touchListener);
			leftCell.addView(viewHolder.leftTile);

			// A right tile is built only for two-room rows; a one-room row leaves rightTile null,
			// which the same check in the binding step relies on.
			if(room.kind == PairType.two)
			{
				FrameLayout rightCell = (FrameLayout) convertView.findViewById(R.id.rightHalfTile);
				viewHolder.rightTile = (RelativeLayout) inflater.inflate(R.layout.room_tile, rightCell, false);
				viewHolder.rightTile.setId(R.id.rightTile);
				viewHolder.rightTile.setBackgroundResource(R.drawable.kolecko_prava);
				viewHolder.rightTile.setOnTouchListener(touchListener);
				rightCell.addView(viewHolder.rightTile);
			}
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (TileHolder) convertView.getTag();

		}

		// The left tile is bound with alignLeft true, then the right tile, for two-room rows only,
		// with alignLeft false.
		alignLeft = true;
		bindTile(viewHolder.leftTile, room.first);

		if(room.kind == PairType.two)
		{
			alignLeft = false;
			bindTile(viewHolder.rightTile, room.second);
		}

		if(rowCounter == 7)
		{
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(0, -100, 0, 0);
		}

		// Counts every getView call, so scrolling back over a row counts it again.
		rowCounter++;

		return convertView;
	}

	private void bindTile(RelativeLayout tile, Room room)
	{
		// Fills one tile: the name from room.label and the bar image from the second roomIcons
		// entry for the room's type.
		TextView name = (TextView) tile.findViewById(R.id.roomTileName);
		name.setText(room.label);

		ImageView image = (ImageView) tile.findViewById(R.id.tileBar);
		image.setImageResource(UiResources.roomIcons(room.roomType)[1]);

		// The rule is added to the params already on the image; a left tile always gets
		// ALIGN_PARENT_LEFT and a right tile ALIGN_PARENT_RIGHT, so a recycled tile gets the same
		// rule again.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) image.getLayoutParams();

		if(!alignLeft)
		{
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		}
		else
		{
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		}
		image.setLayoutParams(layoutParams);

		// The roomTileTempContainer view is hidden on every tile.
		View tempContainer = tile.findViewById(R.id.roomTileTempContainer);
		tempContainer.setVisibility(View.GONE);

	}
}
