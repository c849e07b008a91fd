/*
 * A WebView that overlays three child views on its page: a thin horizontal loading bar, a centered
 * spinner and a payment-order text strip. The constructor creates and adds all three, with the
 * spinner and strip hidden. Callers toggle them through the visibility setters, and
 * onScrollChanged keeps the bar at the visible top edge. LayoutParams here is the inherited
 * AbsoluteLayout form (width, height, x, y).
 */
package com.weldator.game.view;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.weldator.game.ddz.MainActivity;
import com.weldator.game.ddz.platform.appstyle.R;

public class ProgressWebView extends WebView {
		
	private static final String TAG = "cocos2d-x debug: ProgressWebView";
	
    private ProgressBar progressbar;
    private ProgressBar huodongPrpgressbar;
    // 支付加载
    private TextView payLoading ;
	
	@SuppressWarnings("deprecation")
	public ProgressWebView(Context context) {
        super(context);
       
        progressbar = new ProgressBar(context, null,android.R.attr.progressBarStyleHorizontal);
        progressbar.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar_loading));
        // API 16 and later use setBackground, while older versions fall back to the deprecated
        // setBackgroundDrawable, which is why the constructor suppresses deprecation warnings.
        if (Build.VERSION.SDK_INT >= 16)
		{
        	progressbar.setBackground(getResources().getDrawable(R.drawable.progressbar_loading));
		}else {
			progressbar.setBackgroundDrawable(getResources().getDrawable(R.drawable.progressbar_loading));
		}      
        // Full width, 5 pixels tall, placed at x=0, y=0.
        progressbar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 5, 0, 0));
        addView(progressbar);
        
        huodongPrpgressbar = new ProgressBar(context);
        // A 100x100 spinner. For a 720x1280 display, x=(720-100)/2=310 and y=(1280-120)/2=580,
        // which is 10 pixels above true center.
        huodongPrpgressbar.setLayoutParams(new LayoutParams(100, 100, (MainActivity.getDisplayWidth()-100)/2, (MainActivity.getNewDisplayHeight()-120)/2));
        huodongPrpgressbar.setVisibility(View.GONE);
        addView(huodongPrpgressbar);

        // 支付加载
        payLoading = new TextView(context);
        payLoading.setText("正在获取订单，请稍候...");
        payLoading.setGravity(Gravity.CENTER);
        // The strip starts a quarter of the way down the screen.
        payLoading.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,100,0,MainActivity.getNewDisplayHeight()/4));
        payLoading.setVisibility(View.GONE);
		payLoading.setBackgroundColor(getResources().getColor(R.color.halfblack));
        addView(payLoading);
    }
	
	public ProgressBar getProgressbar() {
        return progressbar;
    }

	public void setProgressbarVisibility(boolean flag) {
        if (flag) {
            progressbar.setVisibility(View.VISIBLE);
        } else {
            progressbar.setVisibility(View.GONE);
        }
    }

    public void setHuodongPrpgressbarVisibility(boolean flag) {
            huodongPrpgressbar.setVisibility(flag ? View.VISIBLE : View.GONE);
    }
    // 支付加载
    public void setPayLoadingVisibility(boolean flag) {
    	if(flag){
    		payLoading.setVisibility(View.VISIBLE);
    	}else{
    		payLoading.setVisibility(View.GONE);
    	}
    }
    
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {    	    
        // The cast holds because the constructor gave the bar absolute params. Moving it to the
        // scroll offset (l, t) keeps it pinned at the top of the visible area instead of scrolling
        // away with the content.
        LayoutParams lp = (LayoutParams) progressbar.getLayoutParams();
        lp.x = l;
        lp.y = t;
        progressbar.setLayoutParams(lp);   
        super.onScrollChanged(l, t, oldl, oldt);
    }
}
