/*
 * Gives the base activity this app's layouts, views and strings. Each override returns a fixed R
 * constant or a resource string, which the base class uses to build its main, download, ad, banner
 * and fullscreen screens.
 */
package com.jalrezo.multipacks.trivia;

import com.zenvevo.meat.android.MEATActivity;

public class PubQuizActivity extends MEATActivity {

	@Override
	public String getMovieName() {
		// getString resolves the text at call time against the app's current resources.
		return getString(R.string.movie_name);
	}

	@Override
	public String getDownloadURL() {
		return getString(R.string.download_url);
	}

	@Override
	public int getMainLayoutID() {
		return R.layout.main;
	}

	@Override
	public int getEmptyViewID() {
		return R.id.view;
	}
	
	@Override
	public int getDownloadLayoutID() {
		return R.layout.download;
	}

	@Override
	public int getAdLayoutID() {
		return R.layout.ad;
	}

	@Override
	public int getDownloadButtonID() {
		return R.id.btn_download;
	}

	@Override
	public int getSkipAdButtonID() {
		return R.id.btn_skip_ad;
	}

	

	@Override
	public String getSkipAdButtonText() {
		return getString(R.string.click_to_skip);
	}

	@Override
	public int getClickAdButtonID() {
		return R.id.btn_click_ad;
	}

	@Override
	public int getFullscreenAdID() {
		return R.id.ad0;
	}
	
	@Override
	public int getFullscreenLayoutID() {
		return R.layout.fullscreen;
	}

	@Override
	public int getMovieViewID() {
		return R.id.movie;
	}

	@Override
	public int getMovieViewParentID() {
		return R.id.movie_parent;
	}

	@Override
	public int getBannerLayoutID() {
		return R.layout.banner_top;
	}

	@Override
	public int getBannerAdID() {
		return R.id.ad2;
	}
}
