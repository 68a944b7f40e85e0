/*
 * Reads the "comments" array of a JSON object into comments with content, first name, last name
 * and publication date. createComments walks the array, createComment maps one entry, and entries
 * that fail are reported and left out. Each parseJson call with non-null input replaces the
 * previous result, which is null if the array is missing.
 */
package com.telritec.mobile.news.parser;

import com.telritec.mobile.common.parser.handler.AbstractJsonParserHandler;
import com.telritec.mobile.news.entity.dpi.DPIComment;
import com.telritec.mobile.news.helper.ExceptionHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VDNCommentsParser extends AbstractJsonParserHandler<List<DPIComment>, JSONObject> {

    private static final String TAG = VDNCommentsParser.class.getSimpleName();

    /**
     * Null before parsing and when the comments array could not be read.
     */
    private List<DPIComment> mResult;

    @Override
    public void parseJson(final JSONObject toParse) {
        if (toParse != null) {
            // Reset first so a failed parse does not return the previous call's comments.
            mResult = null;

            try {
                JSONArray jsonComments = toParse.getJSONArray("comments");
                mResult = createComments(jsonComments);
            } catch (final Exception e) {
                ExceptionHelper.handleException(TAG, e, true);
            }
        }
    }

    @Override
    public List<DPIComment> getResult() {
        return mResult;
    }

    /**
     * Can be called directly with an array. It returns a list that may be empty but is never null.
     */
    public List<DPIComment> createComments(final JSONArray jsonComments) {
        List<DPIComment> commentsList = new ArrayList<DPIComment>();

        for (int i = 0; i < jsonComments.length(); i++) {
            JSONObject currentComment;
            try {
                currentComment = jsonComments.getJSONObject(i);
                DPIComment retrievedComment = createComment(currentComment);
                // createComment returns null for an entry that failed, so that entry is skipped.
                if (retrievedComment != null) {
                    commentsList.add(retrievedComment);
                }

            } catch (JSONException e) {
                ExceptionHelper.handleException(TAG, e, true);
            }
        }

        return commentsList;
    }

    /**
     * Absent keys leave their fields unset, but any failure discards the whole comment.
     */
    public DPIComment createComment(final JSONObject jsonComment) {
        DPIComment commentToReturn = new DPIComment();

        try {
            if (jsonComment.has("comment")) {
                final String commentStr = jsonComment.getString("comment");
                commentToReturn.setContent(commentStr);
            }

            if (jsonComment.has("prenom")) {
                final String prenom = jsonComment.getString("prenom");
                commentToReturn.setFirstName(prenom);
            }

            if (jsonComment.has("nom")) {
                final String nom = jsonComment.getString("nom");
                commentToReturn.setLastName(nom);
            }

            if (jsonComment.has("timestamp")) {
                final String timestampStr = jsonComment.getString("timestamp");
                // The timestamp is read as seconds and multiplied to milliseconds; "1500000000"
                // gives 1500000000000 ms. A non-numeric string throws and is caught below.
                final Date timestampDate = new Date(Long.parseLong(timestampStr) * 1000);
                commentToReturn.setPublicationDate(timestampDate);
            }
        } catch (final Exception e) {
            ExceptionHelper.handleException(TAG, e, true);
            // Null tells createComments to skip this entry.
            commentToReturn = null;
        }

        return commentToReturn;
    }
}
