/*
 * Hosts a MEAT Movie inside an Android activity and switches between it and a full-screen ad
 * screen. onCreate registers the activity as the MIDlet context, inflates the ad layout and shows
 * the main layout. The first focus gain swaps in a MovieView, and the movie itself is created by
 * reflection on the first surfaceChanged or on a later focus gain. Focus and stop events pause and
 * resume the movie through hideNotify and showNotify. displayAd blocks its caller while the ad is
 * up, posting a skip countdown to the UI thread until a button press clears ad_displayed;
 * subclasses supply the layouts, view IDs, URL and texts.
 */
package com.zenvevo.meat.android;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Button;

import com.zenvevo.meat.Movie;
import com.innerActive.ads.InnerActiveAdView;
import com.jalrezo.multipacks.android.HelperMIDlet;
import com.jalrezo.multipacks.generic.MenuMovie;
import com.jalrezo.multipacks.helpers.HelperInterface;

import constants.Constants;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.midlet.MIDlet;

/**
 * Abstract so each concrete app names its Movie class and resource IDs; the activity is its own
 * surface callback, click listener and HelperInterface.
 */
public abstract class MEATActivity extends Activity implements HelperInterface, SurfaceHolder.Callback, View.OnClickListener {
    static {
        // No audio on the emulator
        if(Build.MODEL.contains("sdk")) {
            // Runs once when the class loads, before any instance exists, so the global audio flag
            // is already off when a movie starts.
            Constants.Audio_Active = false;
        }
    }

    /**
     * Null until initMovie succeeds; surface and focus events test it to decide between creating
     * the movie and resuming it.
     */
    private Movie movie;
    abstract public String getMovieName();

    /**
     * Set only by the banner layout; when non-null, leaving the ad restores this parent instead of
     * the bare movie view.
     */
    private View view_movie_parent;
    private MovieView view_movie;

    /**
     * Held as Object and cast to InnerActiveAdView wherever used.
     */
    Object ad_banner;
    Object ad_fullscreen;
    private Button button_skip;
    private Button button_click;
    private Button button_download;
    private int skip_countdown;

    private View view_fullscreen_ad;
    /**
     * Cleared on the first focus gain, so the full-screen movie view is installed just once.
     */
    private View view_empty;
    /**
     * Set by displayAd on the caller's thread and cleared by HideFullscreenAd on the UI thread;
     * displayAd's loop runs until it becomes false.
     */
    private boolean ad_displayed;

    @Override public void onCreate(Bundle savedInstanceState) {
        System.out.println(" *******************************");
        System.out.println(" \t\t\tstart \t\t\t\t");
        System.out.println(" *******************************");

        super.onCreate(savedInstanceState);

        // Comes before initFullscreenAdView and any movie setup so MIDlet-side code can reach the
        // Android context.
        MIDlet.setContext(this);

        // The ad layout is inflated here but not shown; ShowFullscreenAd later makes it the
        // content view.
        initFullscreenAdView();
        
        setContentView(getMainLayoutID());
        view_empty = findViewById(getEmptyViewID());
    }

    /**
     * Skip only acts once the countdown has reached zero, so earlier taps do nothing. Download
     * opens the subclass URL through the MIDlet's platformRequest and closes the ad even when that
     * call throws.
     */
    @Override public final void onClick(View view) {
        if(view == button_skip && skip_countdown <= 0) {
            runOnUiThread(new HideFullscreenAd());
        } else if(view == button_download) {
                try {
                    Movie.getMIDlet().platformRequest(getDownloadURL());
                } catch (ConnectionNotFoundException ex) {
                    ex.printStackTrace();
                }

                runOnUiThread(new HideFullscreenAd());
        } else if(view == button_click) {
            System.out.println("Clicked 'go' button");

            // Clicks through when the ad view reports an ad; otherwise it just returns to the
            // movie.
            if(((InnerActiveAdView) ad_fullscreen).hasAd())
                ((InnerActiveAdView) ad_fullscreen).click();
            else
                runOnUiThread(new HideFullscreenAd());
        }
    }

    /**
     * The MIDlet is installed before the Movie is instantiated because a Movie's no-argument
     * constructor can read it, as StubMovie's does. A reflection failure is printed rather than
     * rethrown.
     */
    private final void initMovie() {
        // Install MEAT Core Sub-System (MIDlet class)
        view_movie.getHolder().setKeepScreenOn(true);

        MIDlet midlet = new HelperMIDlet();
        Movie.setMIDlet(midlet);

        // Create and set the Movie
        try {
            String movie_name = getMovieName();
            // getMovieName must return a fully qualified class name with an accessible no-argument
            // constructor, which newInstance needs.
            Class<?> movie_class = Class.forName(movie_name);
            movie = (Movie)movie_class.newInstance();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // setMovie also makes the view focusable and requests focus, so key events reach the
        // movie.
        view_movie.setMovie(movie);

        // Set the image path
        MIDlet.setImagePath(MenuMovie.GRID_SIZE + "px");

        // Start the movie
        movie.start();
    }

    /**
     * Creates the movie on the first surface report; later reports leave the existing movie alone,
     * and resizing goes through MovieView.onSizeChanged.
     */
    @Override public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if(movie == null) {
            System.out.println("Surface Changed, Movie is null");
            System.out.println("********************************************************************");
            System.out.println("Surface Changed: " + view_movie.getWidth() + "," + view_movie.getHeight());
            System.out.println("********************************************************************");

            initMovie();
        } else System.out.println("Surface Changed, Movie ain't null");
        
    }

    @Override public void surfaceCreated(SurfaceHolder holder) { }
    @Override public void surfaceDestroyed(SurfaceHolder holder) { }

    @Override public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * The branch order matters: the first focus gain only installs the movie view, whose surface
     * then reaches initMovie through surfaceChanged. A later gain with no movie creates it
     * directly, a gain with a movie resets the clip and resumes, and a loss of focus pauses.
     */
    @Override public void onWindowFocusChanged(boolean focus) {
        System.out.println("Window Focus Changed");
        super.onWindowFocusChanged(focus);

        if(view_empty != null && focus) {
            view_empty = null;

            initFullscreenView();
        }

        else if(movie == null && focus) {
            initMovie();
        }

        // possibly resume the movie
        else if(movie != null && focus) {
            System.out.println("Clip was " + Movie.rectToString(Movie.current_clip));
            // Resets the shared clip to the whole screen, for example 0,0,480,800 for a 480x800
            // movie, so the resumed frame is not limited to an old region.
            Movie.current_clip = new int[] { 0, 0, Movie.width, Movie.height };
            System.out.println("Clip now " + Movie.rectToString(Movie.current_clip));

            movie.showNotify();
        }

        // pause the movie
        else if (!focus && movie != null) {
            movie.hideNotify();
        }
    }

    /**
     * Registers this activity for the new view's surface events alongside the view's own
     * registration; MIDlet.setView lets MIDlet-side code reach the view.
     */
    private final void initFullscreenView() {
        view_movie = new MovieView(this);
        view_movie.getHolder().addCallback(this);
        setContentView(view_movie);
        MIDlet.setView(view_movie);

        view_movie.setVisibility(View.VISIBLE);
    }

    /**
     * Puts the movie view inside a parent layout with a banner ad; setting view_movie_parent makes
     * HideFullscreenAd restore the whole parent.
     */
    private final void initBannerTopView() {
        setContentView(getBannerLayoutID());
        view_movie = findViewById(getMovieViewID());
        view_movie.getHolder().addCallback(this);

        view_movie_parent = findViewById(getMovieViewParentID());
        MIDlet.setView(view_movie);

        view_movie.setVisibility(View.VISIBLE);

        ad_banner = findViewById(getBannerAdID());
        ((InnerActiveAdView) ad_banner).setVisibility(View.VISIBLE);
        ((InnerActiveAdView) ad_banner).setRefreshInterval(60);
    }
    
    /**
     * Fills the same view_fullscreen_ad and button_skip fields that initFullscreenAdView uses, so
     * whichever of the two ran last decides what displayAd shows.
     */
    private final void initDownloadView() {
    	LayoutInflater factory = getLayoutInflater();	
    	view_fullscreen_ad = factory.inflate(getDownloadLayoutID(), null);

        button_skip = view_fullscreen_ad.findViewById(getSkipAdButtonID());
        button_skip.setOnClickListener(this);
   
        button_download = view_fullscreen_ad.findViewById(getDownloadButtonID());
        button_download.setOnClickListener(this);
    }    

    private final void initFullscreenAdView() {
        LayoutInflater factory = getLayoutInflater();
        view_fullscreen_ad = factory.inflate(getAdLayoutID(), null);

        button_skip = view_fullscreen_ad.findViewById(getSkipAdButtonID());
        button_skip.setOnClickListener(this);

        button_click = view_fullscreen_ad.findViewById(getClickAdButtonID());
        button_click.setOnClickListener(this);

        ad_fullscreen = view_fullscreen_ad.findViewById(getFullscreenAdID());
        ((InnerActiveAdView) ad_fullscreen).setRefreshInterval(0);
    }

    @Override public void onResume() {
        super.onResume();
    }

    /**
     * Pauses the movie and closes any open ad, which also ends a waiting displayAd loop.
     */
    @Override public void onStop() {
        super.onStop();

        System.out.println("Surface Stopped");

        if(movie != null)
            movie.hideNotify();

        if(ad_displayed)
            runOnUiThread(new HideFullscreenAd());
    }
    
    /**
     * The movie is stopped and the shared media interface silenced only if a movie was created.
     */
    @Override public void onDestroy() {
        super.onDestroy();

        System.out.println("Surface Destroyed, finishing " + isFinishing());

        if(movie != null) {
            movie.stop();
            Movie.media_interface.silence();
        }
    }

    /**
     * Resource hooks for subclasses: getMainLayoutID and getEmptyViewID are read in onCreate, and
     * others are read when their view is built.
     */
    public abstract int getMainLayoutID();
    public abstract int getEmptyViewID();
    public abstract int getDownloadLayoutID();
    public abstract int getAdLayoutID();
    public abstract String getDownloadURL();    
    public abstract int getDownloadButtonID();
    public abstract int getSkipAdButtonID();
    public abstract int getClickAdButtonID();
    public abstract String getSkipAdButtonText();
    public abstract int getFullscreenAdID();

    public abstract int getFullscreenLayoutID();
    public abstract int getMovieViewID();
    public abstract int getMovieViewParentID();
    public abstract int getBannerLayoutID();
    public abstract int getBannerAdID();

    @Override public boolean initOK() { return true; }

    /**
     * Must not be called on the UI thread: runOnUiThread would run there immediately and the loop
     * would then block the clicks that end it. If view_fullscreen_ad is null, ad_displayed keeps
     * its previous value.
     */
    @Override public void displayAd() {
        if(view_fullscreen_ad != null) {
            ad_displayed = true;

            runOnUiThread(new ShowFullscreenAd());
        }

        // The countdown drops by one every 1250 ms; starting from 5, the skip text appears on the
        // fifth tick, about 6.25 s after the ad shows.
        while(ad_displayed) {
            try {
                Thread.sleep(1250);
            } catch (InterruptedException ex) { }

            runOnUiThread(new UpdateSkipButton());
        }
    }

    /**
     * Resets the countdown each time the ad appears and replaces the whole content view with the
     * ad layout.
     */
    private class ShowFullscreenAd implements Runnable {
        @Override public void run() {
            skip_countdown = 5;

            setContentView(view_fullscreen_ad);
            button_skip.setText(String.valueOf(skip_countdown));
        }
    }

    /**
     * Keeps decrementing below zero while the ad stays up; any value at or below zero shows the
     * subclass's skip text, and onClick then accepts skip.
     */
    private class UpdateSkipButton implements Runnable {
        @Override public void run() {
            skip_countdown--;

            if(skip_countdown > 0)
                button_skip.setText(String.valueOf(skip_countdown));
            else
                button_skip.setText(getSkipAdButtonText());
        }
    }

    /**
     * Clearing ad_displayed ends displayAd's loop; the content view goes back to the banner parent
     * if that layout was built, otherwise to the bare movie view.
     */
    private class HideFullscreenAd implements Runnable {
        @Override public void run() {
            ad_displayed = false;

            if(ad_fullscreen != null) {
                ((InnerActiveAdView) ad_fullscreen).setVisibility(View.INVISIBLE);
                ((InnerActiveAdView) ad_fullscreen).setVisibility(View.VISIBLE);
            }

            if(view_movie_parent != null)
                setContentView(view_movie_parent);
            else setContentView(view_movie);                        
        }
    }
}
