/*
 * Reads a film rating and optional per-trailer ratings from a Bundle in setupExtras, then turns
 * them into the form fields that getPostParams returns for posting to FEEDBACK_POST.
 */
package com.elsavik.filmkit;

import android.os.Bundle;

import com.elsavik.filmkit.model.ShowingTrailer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FeedbackHelper extends AbstractPostHelper {
	private int mFilmId;
	private int mCinemaId;
	private String mAccountEmail;
	private int mRating;
	private ArrayList<ShowingTrailer> mRatings;
	
	public FeedbackHelper() {
		super(FeedbackHelper.class.getSimpleName());
	}

	@Override
	protected void setupExtras(Bundle extras) {
		// A missing film or cinema id reads back as 0 and is still sent as "0".
		mFilmId = extras.getInt(EXTRA_FILM_ID, 0);
		mCinemaId = extras.getInt(EXTRA_CINEMA_ID, 0);
		mAccountEmail = extras.getString(EXTRA_ACCOUNT_EMAIL);
		mRating = extras.getInt(EXTRA_FILM_RATING);
		mRatings = extras.getParcelableArrayList(EXTRA_TRAILER_RATINGS);
	}
	
	@Override
	protected String getURL() {
		return FEEDBACK_POST;
	}

	@Override
	protected Map<String, String> getPostParams() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("filmid", String.valueOf(mFilmId));
		params.put("cinemaid", String.valueOf(mCinemaId));
		// A missing email reaches String.valueOf(Object) as null, so the field carries the text
		// "null".
		params.put("accountemail", String.valueOf(mAccountEmail));
		params.put("rating", String.valueOf(mRating));
		
		if(mRatings != null && mRatings.size() > 0){
			// Each trailer adds a key such as trailerratings[7] with value "4" for id 7 rated 4. A
			// repeated id keeps only its last rating.
			for(ShowingTrailer st : mRatings)
				params.put("trailerratings["+st.getId()+"]", String.valueOf(st.getRating()));
			return params;
		}
		return params;
	}
}
