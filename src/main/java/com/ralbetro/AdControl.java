/*
 * Wraps the AppConnect ad SDK in static helpers that each fetch the shared instance for the given
 * context and swallow any exception, so ad failures do not reach callers. init sets up uninstall
 * ads and, on Wi-Fi, ad info and pop-up ads. GuessApp shows a pop-up and falls back to the site's
 * home page when there is no ad. showAdDetail launches an installed app or shows its details.
 */
package com.ralbetro;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;

import cn.waps.AdInfo;
import cn.waps.AppConnect;
import cn.waps.AppListener;

import com.ralbetro.mobiletool.Execute;

import java.util.List;

/**
 * 广告控制类
 */
public class AdControl {
    /**
     * 初始化
     * @param context 上下文指针
     */
    public static void init(Activity context) {
    	try {
			AppConnect.getInstance(context);
			AppConnect.getInstance(context).initUninstallAd(context);
			// Ad info and pop-up ads load only on Wi-Fi; on other connections only the uninstall
			// ad is initialised.
			if (Setting.isWifiConnected(context)) {
				AppConnect.getInstance(context).initAdInfo();
		        AppConnect.getInstance(context).initPopAd(context);
		        AppConnect.getInstance(context).setPopAdBack(true);
			}
		}
		catch (Exception e) {
		}
    }
    
    /**
     * 显示猜你喜欢
     * @param context
     * @param exe
     */
    public static void GuessApp(final Context context,final Execute exe) {
    	try {
	        // The pop-up is initialised again here because init skips it when not on Wi-Fi.
	        AppConnect.getInstance(context).initPopAd(context);
	    	AppConnect.getInstance(context).setPopAdNoDataListener(new AppListener() {
				@Override
				public void onPopNoData() {
					// When the pop-up has no ad to show, home.aspx under Setting.WebRoot opens
					// through the Execute helper instead.
					exe.VisitUrlEx(context, Setting.WebRoot+"home.aspx");
				}
			});    	
	        AppConnect.getInstance(context).showPopAd(context);
		}
		catch (Exception e) {
		}
    }
    
    /**
     * 显示内嵌广告
     * @param context
     * @param bannerLayout
     */
    public static void ShowInterAd(final Context context,final LinearLayout bannerLayout) {
    	try {
    		AppConnect.getInstance(context).showBannerAd(context, bannerLayout);
    	}
    	catch (Exception e) {
		}
    }
    
    public static void CloseAd(final Context context) {
    	try {
			AppConnect.getInstance(context).close();
		}
		catch (Exception e) {
		}
    }
    
	public static void FeedBack(final Context context) {
		try {
			// 反馈接口。
			AppConnect.getInstance(context).showFeedback(context);
		}
		catch (Exception e) {
		}
	}

	public static void showOffers(final Context context) {
		try {
			// 开启推荐应用的详情。
			AppConnect.getInstance(context).showOffers(context);
		}
		catch (Exception e) {
		}
	}
	
	 public static void showAdDetail(final Context context, final AdInfo adInfo) {
		 // A null adInfo does nothing.
		 if (adInfo != null) {
			 try {
				 // 显示指定广告的详细信息。
				 if(Setting.hasInstalled(context, adInfo.getAdPackage()))
				 {
					 // An app whose package is already installed is launched directly instead of
					 // showing its details.
					 Execute.ExcuteApp(context, adInfo.getAdPackage());
				 }
				 else {
					 AppDetail.getInstanct().showAdDetail(context, adInfo);
				}
			 } 
			 catch (Exception e) {
			 }
		 }
	 }
	 
	 public static List<AdInfo> getAdInfoList(final Context context) {
		 try {
			// 获取推荐应用的信息列表。
			List<AdInfo> result = AppConnect.getInstance(context).getAdInfoList();
			return result;
		}
		catch (Exception e) {
			// Callers get null, not an empty list, on any failure and must check for it.
			return null;
		}
	 }
}
