/*
 * Displays comments in a RecyclerView in one of two row styles chosen at construction. Tablet rows
 * show author, date and content on alternating white and grey backgrounds. Smartphone rows show
 * content and an author label. Both holders inflate item_comment and look up different ids in it.
 * setComments stores the list and a cap, and getItemCount reports the cap, so only the first
 * comments up to that number are shown.
 */
package com.telritec.mobile.news.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telritec.mobile.common.helper.APIUpgradeHelper;
import com.telritec.mobile.news.R;
import com.telritec.mobile.news.app.AppManager;
import com.telritec.mobile.news.entity.dpi.DPIComment;

import java.util.List;

public class CommentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	public static String TAG = CommentsAdapter.class.getSimpleName();

	private static final int TYPE_COMMENT_SMART = 0;
	private static final int TYPE_COMMENT_TAB = 1;

	public enum CommentsAdapterContext {
		SMARTPHONE, TABLET
	}

	private Context mContext;
	private CommentsAdapterContext mAdapterContext;

	private List<DPIComment> mComments;
	private int mNbMaxComments;

	/*************************************************************************************************/
	/** logic **/
	/*************************************************************************************************/
	public CommentsAdapter(Context context, CommentsAdapterContext adapterContext) {
		this.mContext = context;
		this.mAdapterContext = adapterContext;
	}

	/*************************************************************************************************/
	/** Accessors **/
	/*************************************************************************************************/
	public void setComments(List<DPIComment> comments) {
		// Uses the full list size as the cap, so every comment is shown. The list must be non-null
		// because size() is called on it.
		setComments(comments, comments.size());
	}

	public void setComments(List<DPIComment> comments, int nbMaxComments) {
		mComments = comments;
		
		int size = mComments.size();
		// The cap is clamped to the list size: 12 comments with a cap of 5 show 5, while 3
		// comments with a cap of 5 show 3.
		if (size < nbMaxComments) {
			this.mNbMaxComments = size;
		} else {
			this.mNbMaxComments = nbMaxComments;	
		}
		
		notifyDataSetChanged();
	}

	@Override
	public long getItemId(int position) {
		return mComments != null ? mComments.get(position).hashCode() : 0;
	}

	@Override
	public int getItemViewType(int position) {

		// The type depends only on the adapter context, so every row of one adapter uses the same
		// holder class.
		return CommentsAdapterContext.TABLET == mAdapterContext ? TYPE_COMMENT_TAB : TYPE_COMMENT_SMART;
	}

	@Override
	public int getItemCount() {
		// Returns the cap computed in setComments rather than the list size.
		return mComments != null ? mNbMaxComments : 0;
	}

	/*************************************************************************************************/
	/** RecyclerView.Adapter **/
	/*************************************************************************************************/
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		// Both types share one layout, and each holder binds only the ids it needs from it.
		final View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment, parent, false);

		RecyclerView.ViewHolder viewHolder;

		if (TYPE_COMMENT_TAB == viewType) {
			viewHolder = new TabletCommentViewHolder(rootView);
		} else {
			viewHolder = new SmartphoneCommentViewHolder(rootView);
		}

		return viewHolder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

		DPIComment comment = mComments.get(position);
		// Stores the bound comment on the row view, so code holding the view can get it back with
		// getTag.
		viewHolder.itemView.setTag(comment);

		if (viewHolder instanceof TabletCommentViewHolder) {

			TabletCommentViewHolder viewHolderItem = (TabletCommentViewHolder) viewHolder;

			// When both names are empty, the author line is hidden.
			if (TextUtils.isEmpty(comment.getFirstName()) && TextUtils.isEmpty(comment.getLastName())) {

				viewHolderItem.getTextViewAuthor().setVisibility(View.GONE);

			} else {

				// A null first name or the literal text "null" also hides the author, even with a
				// last name present: first "null" and last "Martin" shows no author.
				if (comment.getFirstName() == null || comment.getFirstName().equals("null")) {
					viewHolderItem.getTextViewAuthor().setVisibility(View.GONE);
				} else {
					// First and last names are joined with one space using the app locale, then
					// parsed as HTML so markup and entities in names render.
					String author = String.format(AppManager.getLocale(), "%s %s", comment.getFirstName(), comment.getLastName());
					viewHolderItem.getTextViewAuthor().setText(APIUpgradeHelper.fromHtml(author));
					viewHolderItem.getTextViewAuthor().setVisibility(View.VISIBLE);
				}
			}

			// date
			if (!TextUtils.isEmpty(comment.getPublicationDateFormatted())) {
				viewHolderItem.getTextViewDate().setText(APIUpgradeHelper.fromHtml(comment.getPublicationDateFormatted()));
			} else {
				// Clearing the text matters because holders are recycled and would otherwise keep
				// the previous comment's date.
				viewHolderItem.getTextViewDate().setText(null);
			}

			// content
			if (!TextUtils.isEmpty(comment.getContent())) {
				viewHolderItem.getTextViewContent().setText(APIUpgradeHelper.fromHtml(comment.getContent()));
			} else {
				viewHolderItem.getTextViewContent().setText(null);
			}

			// Even positions are white and odd positions are grey1, so position 0 is white and
			// position 1 is grey.
			if (position % 2 == 0) {
				viewHolderItem.itemView.setBackgroundColor(APIUpgradeHelper.getColor(mContext, android.R.color.white));
			} else {
				viewHolderItem.itemView.setBackgroundColor(APIUpgradeHelper.getColor(mContext, R.color.grey1));
			}

		} else {

			SmartphoneCommentViewHolder viewHolderItem = (SmartphoneCommentViewHolder) viewHolder;

			// content
			if (!TextUtils.isEmpty(comment.getContent())) {
				viewHolderItem.getTextViewContent().setText(APIUpgradeHelper.fromHtml(comment.getContent()));
			} else {
				viewHolderItem.getTextViewContent().setText(null);
			}

			// This applies the tablet author rule in one condition: at least one name is
			// non-empty, and the first name is neither null nor "null". Failing rows get an empty
			// label rather than a hidden one.
			if ((!TextUtils.isEmpty(comment.getFirstName()) || !TextUtils.isEmpty(comment.getLastName())) && (comment.getFirstName() != null && !comment.getFirstName().equals("null"))) {

				String author = String.format(AppManager.getLocale(), "%s %s", comment.getFirstName(), comment.getLastName());
				viewHolderItem.getTextViewLabel().setText(APIUpgradeHelper.fromHtml(author));
			} else {
				viewHolderItem.getTextViewLabel().setText(null);
			}
		}
	}

	/*************************************************************************************************/
	/** ViewHolder **/
	/*************************************************************************************************/
	private class SmartphoneCommentViewHolder extends RecyclerView.ViewHolder {

		private TextView mTextViewLabel;
		private TextView mTextViewContent;

		public SmartphoneCommentViewHolder(View itemView) {
			super(itemView);

			mTextViewLabel = (TextView) itemView.findViewById(R.id.textView_label);
			mTextViewContent = (TextView) itemView.findViewById(R.id.textView_content);
		}

		public TextView getTextViewContent() {
			return mTextViewContent;
		}

		public TextView getTextViewLabel() {
			return mTextViewLabel;
		}
	}

	private class TabletCommentViewHolder extends RecyclerView.ViewHolder {

		private TextView mTextViewAuthor;
		private TextView mTextViewDate;
		private TextView mTextViewContent;

		public TabletCommentViewHolder(View itemView) {
			super(itemView);

			mTextViewAuthor = (TextView) itemView.findViewById(R.id.textView_author);
			mTextViewDate = (TextView) itemView.findViewById(R.id.textView_date);
			mTextViewContent = (TextView) itemView.findViewById(R.id.textView_content);
		}

		public TextView getTextViewAuthor() {
			return mTextViewAuthor;
		}

		public TextView getTextViewDate() {
			return mTextViewDate;
		}

		public TextView getTextViewContent() {
			return mTextViewContent;
		}
	}
}
