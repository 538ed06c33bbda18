// Stand-in for the Umeng share SDK (not served by any registry): an image given by its url; the stand-in's share sends text only.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    public UMImage(Context context, String url) {
    }
}
