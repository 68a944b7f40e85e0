/*
 * Lists matches one row per IdalgoMatch, each showing the home and visitor teams with their
 * scores. setMatches replaces the list reference and refreshes the view. All rows share one
 * layout, so there is a single view type, and onBindViewHolder fills the holder's four text views
 * from the match at that position.
 */
package com.telritec.mobile.news.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telritec.mobile.news.R;
import com.telritec.mobile.news.entity.IdalgoMatch;

import java.util.ArrayList;

public class IdalgoResultsAdapter extends RecyclerView.Adapter<IdalgoResultsAdapter.ViewHolder> {

	public static String TAG = IdalgoResultsAdapter.class.getSimpleName();

	private LayoutInflater mLayoutInflator;
	private ArrayList<IdalgoMatch> mMatches = new ArrayList<IdalgoMatch>();

	public IdalgoResultsAdapter(Context context) {
		mLayoutInflator = LayoutInflater.from(context);
	}
	
	public void setMatches(ArrayList<IdalgoMatch> matches) {
		// A null list is accepted, and getItemCount then returns 0.
		mMatches = matches;
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return mMatches != null ? mMatches.size() : 0;
	}

	@Override
	public long getItemId(int position) {
		return mMatches != null ? mMatches.get(position).hashCode() : 0;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int arg1) {
		View view = mLayoutInflator.inflate(R.layout.item_section_template_idalgo_results, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(ViewHolder view, int position) {

		// Null entries are skipped, which leaves that row's views untouched.
		if (mMatches.get(position) != null) {
			IdalgoMatch match = mMatches.get(position);
			view.mTextViewLocalTeam.setText(match.getLocalTeam());
			view.mTextViewLocalTeamScore.setText(match.getLocalTeamScore());
			view.mTextViewVisitorTeam.setText(match.getVisitorTeam());
			view.mTextViewVisitorTeamScore.setText(match.getVisitorTeamScore());
		}
	}

	/**
	 * The fields are public so onBindViewHolder sets them directly without getters.
	 */
	public class ViewHolder extends RecyclerView.ViewHolder {

		public TextView mTextViewLocalTeam;
		public TextView mTextViewLocalTeamScore;
		public TextView mTextViewVisitorTeam;
		public TextView mTextViewVisitorTeamScore;

		public ViewHolder(View itemView) {
			super(itemView);

			mTextViewLocalTeam = (TextView) itemView.findViewById(R.id.textView_localTeam);
			mTextViewLocalTeamScore = (TextView) itemView.findViewById(R.id.textView_localTeam_score);
			mTextViewVisitorTeam = (TextView) itemView.findViewById(R.id.textView_visitorTeam);
			mTextViewVisitorTeamScore = (TextView) itemView.findViewById(R.id.textView_visitorTeam_score);
		}
	}
}
