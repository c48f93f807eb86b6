/*
 * Wraps a WebView that loads network URLs, keeps link navigation inside itself, and reports each
 * page title to a listener. The page client unblocks images once loading starts. It also shows a
 * progress dialog with the tips text, and that dialog is closed when the page finishes or a title
 * arrives. Register listeners and tips before calling VisitUrl, because the callbacks read the
 * fields when they fire.
 */
package com.ralbetro.control;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;

import com.ralbetro.Setting;

public class WebTransfer extends AbsoluteLayout {
	public WebView wv = null;
	private WebSettings ws = null;
	private Context context;
	private ProgressDialog  progressBar;
	private String tips;
	private EventPool.OperateEventListener mic;
	
	public WebTransfer(Context con,String tipwords) {
		super(con);
		context = con;
		// The wrapper itself takes no space.
		setLayoutParams(new LayoutParams(0,0,0,0));
		
		tips = tipwords;
		
		try{
			wv = new WebView(con);
		}catch(Exception ex){
			// If the WebView cannot be created, wv and ws stay null, and VisitUrl's catch absorbs
			// the resulting failure.
			return;
		}
		
		ws = wv.getSettings();
		ws.setPluginsEnabled(true);
		ws.setAllowFileAccess(false);
		ws.setJavaScriptEnabled(true);
		// Images are held back until onPageStarted, which lifts the block.
		ws.setBlockNetworkImage(true);
		
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL into the same view and returning true keeps navigation out of
				// external browsers.
				view.loadUrl(url);
				return true;
			}
			
			@Override
			public void onPageStarted(WebView view,String url,Bitmap favicon) {
				ws.setBlockNetworkImage(false);
				
				try{			
					// An empty tips string disables the dialog. Any earlier dialog is dismissed
					// first, so only one is open at a time.
					if (!tips.equals("") && context != null) {
						if (progressBar != null)
							progressBar.dismiss();
						// The final arguments give a non-indeterminate dialog that the user can
						// cancel.
						progressBar = ProgressDialog.show(context, Setting.GetText(context, "Tips"),
							tips, false, true);						
					}
				}catch(Exception ex){}
				
				super.onPageStarted(view, url, favicon);
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				ws.setBlockNetworkImage(false);
								
				if(progressBar != null)
					progressBar .dismiss();

				super.onPageFinished(view, url);
			}
		});

		wv.setWebChromeClient(new WebChromeClient(){
			@Override
			public void  onProgressChanged (WebView view,int newProgress) {
				super.onProgressChanged(view, newProgress);
			}
			@Override
			public void  onReceivedTitle  (WebView view,String title ) {
				EventPool ep = new EventPool();
				EventPool.OperateManager operateManager = ep.new OperateManager();
		        operateManager.addOperateListener(mic);
		        // DealNull is applied to the title before it reaches the listener.
		        operateManager.fireOperate(Setting.DealNull(title));
		        
		        if(progressBar != null)
		        	progressBar .dismiss();
		        
				super.onReceivedTitle(view, title);
			}
		});
	}
	
	public void setOnGetTitleListener(EventPool.OperateEventListener mic){
		this.mic = mic;
	}
	
	public void SetTips(String strTips){
		this.tips = strTips;
	}
	
	public  void VisitUrl(String url){
		try{						
			// Only http and https URLs are loaded; anything else gets a localized error message.
			if (URLUtil.isNetworkUrl(url)) {
				wv.loadUrl(url);
			}else{
				Setting.ShowMessage(context, Setting.GetText(context, "UrlIsWrong"));
			}
		}catch(Exception ex){}
	}
}
