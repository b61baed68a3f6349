// Stand-in for the Facebook Android SDK 3.x ProfilePictureView (not the real SDK): downloads
// nothing; for a profile id it shows a plain grey placeholder.
package com.facebook.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ProfilePictureView extends ImageView {

    public ProfilePictureView(Context context) {
        super(context);
    }

    public ProfilePictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProfileId(String profileId) {
        // Null shows nothing here, where the SDK shows a silhouette.
        setImageDrawable(profileId == null ? null : new ColorDrawable(Color.LTGRAY));
    }
}
