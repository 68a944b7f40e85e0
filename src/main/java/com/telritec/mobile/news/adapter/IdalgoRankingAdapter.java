/*
 * Shows group standings as one flat list in which each group contributes a header row followed by
 * its team rows. setGroups flattens the groups into mData, putting a blank IdalgoTeam placeholder
 * at each header position and recording the group name under that position in mHeaderPositions.
 * getItemViewType consults that map to pick the header or team layout. onBindViewHolder reads the
 * name from the map for headers and team figures from mData otherwise. Both collections are
 * rebuilt together in setData so their positions stay aligned.
 */
package com.telritec.mobile.news.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telritec.mobile.news.R;
import com.telritec.mobile.news.entity.IdalgoGroup;
import com.telritec.mobile.news.entity.IdalgoTeam;
import com.telritec.mobile.news.helper.ExceptionHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Suppresses the lint suggestion to replace the Integer-keyed HashMap with a SparseArray.
 */
@SuppressLint("UseSparseArrays")
public class IdalgoRankingAdapter extends RecyclerView.Adapter<IdalgoRankingAdapter.ViewHolder> {

	public static String TAG = IdalgoRankingAdapter.class.getSimpleName();

	private static final int ITEM_VIEW_TYPE_HEADER = 0;
	private static final int ITEM_VIEW_TYPE_ITEM = 1;

	private LayoutInflater mLayoutInflator;
	private ArrayList<IdalgoTeam> mData = new ArrayList<IdalgoTeam>();
	/**
	 * Maps a list position to the group name shown at that position.
	 */
	private Map<Integer, String> mHeaderPositions = new HashMap<Integer, String>();

	/*************************************************************************************************/
	/** LOGIC **/
	/*************************************************************************************************/
	public IdalgoRankingAdapter(Context context) {
		mLayoutInflator = LayoutInflater.from(context);
	}

	public void setGroups(ArrayList<IdalgoGroup> groups) {
		// A null argument is ignored, and the previous standings stay displayed.
		if (groups != null) {
			setData(groups);
			notifyDataSetChanged();
		}
	}

	/*************************************************************************************************/
	/** METHODS **/
	/*************************************************************************************************/
	/**
	 * Adds an empty team for each group so that the group name is displayed as a header,
	 * followed by the group's teams.
	 */
	private void setData(ArrayList<IdalgoGroup> groups) {

		mData.clear();
		mHeaderPositions.clear();
		// Example: group A with 2 teams and group B with 3 give headers at 0 and 3, teams at 1, 2,
		// 4, 5 and 6, and 7 rows in total.
		int startPosition = 0;

		for (IdalgoGroup group : groups) {

			// group name
			mHeaderPositions.put(startPosition, group.getGroupName());
			// The placeholder keeps mData indices aligned with adapter positions. It is never
			// bound as a team, because its position is a header key.
			mData.add(new IdalgoTeam());
			startPosition++;

			// group's teams
			for (IdalgoTeam team : group.getTeams()) {
				mData.add(team);
				startPosition++;
			}
		}
	}

	/*************************************************************************************************/
	/** RecyclerView.Adapter **/
	/*************************************************************************************************/
	@Override
	public int getItemCount() {
		return mData != null ? mData.size() : 0;
	}

	@Override
	public long getItemId(int position) {
		// The element's hashCode serves as the id, placeholders included.
		return mData != null ? mData.get(position).hashCode() : 0;
	}

	@Override
	public int getItemViewType(int position) {
		return mHeaderPositions.containsKey(position) ? ITEM_VIEW_TYPE_HEADER : ITEM_VIEW_TYPE_ITEM;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		View view;

		if (viewType == ITEM_VIEW_TYPE_HEADER) {
			// The header layout needs textView_team, because the shared holder binds the group
			// name there. The other holder fields may stay null for headers.
			view = mLayoutInflator.inflate(R.layout.item_section_template_idalgo_ranking_header, parent, false);
		} else {
			view = mLayoutInflator.inflate(R.layout.item_section_template_idalgo_ranking, parent, false);
		}

		ViewHolder viewHolder = new ViewHolder(view);

		return viewHolder;
	}

	@Override
	public void onBindViewHolder(ViewHolder view, int position) {
		// Any exception while binding is passed to ExceptionHelper with this class's tag, and the
		// row keeps its previous content.
		try {

			if (ITEM_VIEW_TYPE_ITEM == getItemViewType(position)) {

				IdalgoTeam team = mData.get(position);
				view.mTextViewTeam.setText(team.getTeamName());
				view.mTextViewPoints.setText(team.getPoints());
				view.mTextViewPlayedGames.setText(team.getPlayedGames());

				// won, lost, draw
				view.mTextViewWonGames.setText(team.getWons());
				view.mTextViewLostGames.setText(team.getLosts());
				view.mTextViewDrawGames.setText(team.getDraws());

			} else {
				// Headers take their text from the map, not from the placeholder team.
				view.mTextViewTeam.setText(mHeaderPositions.get(position));
			}

		} catch (Exception e) {
			ExceptionHelper.handleException(TAG, e, true);
		}
	}

	/*************************************************************************************************/
	/** VIEW HOLDER **/
	/*************************************************************************************************/
	public class ViewHolder extends RecyclerView.ViewHolder {

		/**
		 * One holder class serves both row types, and only the team text view is used for headers.
		 */
		private TextView mTextViewTeam;
		private TextView mTextViewPoints;
		private TextView mTextViewPlayedGames;

		private TextView mTextViewWonGames;
		private TextView mTextViewLostGames;
		private TextView mTextViewDrawGames;

		public ViewHolder(View view) {
			super(view);

			mTextViewTeam = (TextView) view.findViewById(R.id.textView_team);
			mTextViewPoints = (TextView) view.findViewById(R.id.textView_points);
			mTextViewPlayedGames = (TextView) view.findViewById(R.id.textView_playedGames);

			mTextViewWonGames = (TextView) view.findViewById(R.id.textView_won_games);
			mTextViewLostGames = (TextView) view.findViewById(R.id.textView_lost_games);
			mTextViewDrawGames = (TextView) view.findViewById(R.id.textView_draw_games);
		}

	}

}
