/*
 * Concrete MEATActivity with fixed return values for every hook: empty strings for the movie name,
 * URL and skip text, 0 for the main layout and -1 for every other resource ID.
 */
package com.zenvevo.meat.android;

public class StubActivity extends MEATActivity {
    /**
     * The public no-argument constructor lets Android instantiate the activity.
     */
    public StubActivity() { }

    @Override public String getMovieName() { return ""; }
    @Override public String getDownloadURL() { return ""; }
    @Override public int getMainLayoutID() { return 0; }
    @Override public int getEmptyViewID() { return -1; }
    @Override public int getDownloadLayoutID() { return -1; }
    @Override public int getAdLayoutID() { return -1; }
    @Override public int getDownloadButtonID() { return -1; }
    @Override public int getSkipAdButtonID() { return -1; }
    @Override public int getClickAdButtonID() { return -1; }
    @Override public String getSkipAdButtonText() { return ""; }
    @Override public int getFullscreenAdID() { return -1; }
    @Override public int getFullscreenLayoutID() { return -1; }
    @Override public int getMovieViewID() { return -1; }
    @Override public int getMovieViewParentID() { return -1; }
    @Override public int getBannerLayoutID() { return -1; }
    @Override public int getBannerAdID() { return -1; }
}
