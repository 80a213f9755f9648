// Stand-in for the Appodeal ad SDK, which no registry here serves: a placeholder banner, one solid
// bar that shows where an ad would.
package com.appodeal.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class BannerView extends View {

    static final int HEIGHT_DP = 50;

    public BannerView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(255, 160, 0));
        setVisibility(GONE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = Math.round(HEIGHT_DP * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }
}
