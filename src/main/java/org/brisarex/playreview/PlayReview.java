/*
 * Stores the activity passed to init and declares onPlayReviewStatus, a native method that
 * receives an integer review status.
 */
package org.brisarex.playreview;

import org.cocos2dx.lua.AppActivity;

public class PlayReview{
    private static final String TAG = "PlayReview";

    public static AppActivity _activity = null;

    public static void init(AppActivity context){
        _activity = context;
    }

    public static void startReview(){
    }

    public static native void onPlayReviewStatus(int reviewStatus);
}
