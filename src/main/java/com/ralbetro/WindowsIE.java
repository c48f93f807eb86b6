/*
 * Implements one browser tab as a custom window with three children placed in absolute
 * coordinates: a toolbar panel on top, a WebView below it and a thin progress strip along the
 * bottom. Toolbar buttons, swipes, long presses and pop-up menus all lead into VisitUrl,
 * GoBack/GoForward and the page-level actions. WebView callbacks feed the toolbar, the bound label
 * bean and the title listener. When each page finishes, its plain text comes back through a
 * JavaScript bridge into webText, which ReadAloud speaks in 500-character chunks chained through
 * onEnd. History and favorites are stored as separator-joined strings in Setting's config, capped
 * at ten entries. bindBrowserMain must be called before anything that shows or hides the label bar
 * or closes the tab.
 */
package com.ralbetro;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Picture;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig;
import com.iflytek.speech.SpeechError;
import com.iflytek.speech.SynthesizerPlayer;
import com.iflytek.speech.SynthesizerPlayerListener;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;
import com.ralbetro.control.CommonDialog;
import com.ralbetro.control.Download;
import com.ralbetro.control.DownloadProcessBar;
import com.ralbetro.control.EventPool;
import com.ralbetro.control.MenuPanel;
import com.ralbetro.control.SelectDir;
import com.ralbetro.control.SuperWindow;
import com.ralbetro.control.TextEditView;
import com.ralbetro.mobiletool.Execute;
import com.ralbetro.mobiletool.ZipToFile;
import com.ralbetro.view.ControlPanel;
import com.ralbetro.view.LabelBar;
import com.ralbetro.view.MyWebView;
import com.ralbetro.view.UCControlPanel;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 自定义控件对象，模拟IE窗口对象
 *
 */
@SuppressWarnings("deprecation")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class WindowsIE extends SuperWindow implements SynthesizerPlayerListener, RecognizerDialogListener {
    private Context context;
    private MyWebView wv = null;
    private WebSettings ws = null;
    private Handler handler = null;
    /**
     * First network URL passed to VisitUrl; it is set once and never replaced, and GoFirstPage
     * returns to it.
     */
    private String firstUrl = "";
    /**
     * Holds the last URL that failed and was retried once by onReceivedError; a second failure of
     * the same URL falls through to the 404 page.
     */
    private String retriedUrl = "";
    /**
     * URL of the last finished page or of the last Go-button entry; the address field's focus
     * listener compares against it.
     */
    private String curUrl = "";
    private Bitmap icon = null;
    private String title = "";
    /**
     * Plain text of the current page, filled by the JavaScript bridge after each page finishes,
     * and read by ReadAloud and onEnd.
     */
    private String webText = "";
    /**
     * Index of the chunk ReadAloud speaks next; chunk n covers characters n*wordPerPage up to
     * (n+1)*wordPerPage.
     */
    private int page = 0;
    private int wordPerPage = 500;
    /**
     * Set by GotoUrl when the URL carries the #BarCode marker; once set, the tab closes after the
     * user answers the saved-file dialog in SaveWebFile.
     */
    private boolean isNeedClose = false;
    private int mPageItem = 0;
    private int mLabelWidth = 200;
    /**
     * Loading the error page goes through this handler, so the load runs in a later message and
     * not inside onReceivedError itself.
     */
    private Handler handler404 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            wv.loadUrl("file:///android_asset/404.html");
        }
    };
    /**
     * Guards OpenWeb so only one URL input dialog is open at a time; the dialog's buttons clear it
     * again.
     */
    private boolean hasShowUrlInput = false;
    private AbsoluteLayout.LayoutParams lp;// 记录窗口的坐标与大小
    private ControlPanel mControlPanel;// 控件工具栏对象
    private Setting.Rect rcTmb;// 记录工具栏的坐标与大小
    private ProgressBar progressBar;// 进度条对象
    private LabelBar mLabelBar;
    private BrowserMain mBrowserMain;
    private BrowserMain.LabelBean mLabelBean;
    TitleChangeListener listener;// 标签标题监听
    /**
     * Makes onResults insert only the first batch of recognised text per VoiceInput call;
     * VoiceInput resets it.
     */
    private boolean isGetWord = false;
    private RecognizerDialog iatDialog;
    private SynthesizerPlayer mSynthesizerPlayer;// 语音合成对象

    /**
     * 类构造函数
     *
     * @param context 当前环境
     * @param lp      窗口坐标
     */
    public WindowsIE(Context context, AbsoluteLayout.LayoutParams lp) {
        super(context);
        this.context = context;
        // The window keeps its own copy of the layout params and rectangle because every child
        // below is sized from rcWnd and lp.
        this.setLayoutParams(lp);
        this.lp = lp;
        this.rcWnd = Setting.GetRect(lp);// 记册窗口坐标及大小
        this.setBackgroundColor(getResources().getColor(R.color.titile_bg));
        // The control panel must exist before rcTmb is read on the next lines, because the
        // WebView's top edge is placed at rcTmb.bottom.
        initControlPanel(rcWnd);
        this.addView(mControlPanel);
        // 获取工具栏的坐标及大小
        this.rcTmb = Setting.GetRect(mControlPanel.lp);
        // 定义进度条
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setProgress(0);// 设置进度条的当前值
        progressBar.setMax(100);// 设置进度条的最大刻度
        progressBar.setBackgroundColor(Color.rgb(86, 146, 165));
        progressBar.setPadding(-5, 0, -5, 0);
        progressBar.setSecondaryProgress(0);// 设置二级进度条的当前值
        // 将进度条加入到控件容器中
        this.addView(progressBar,
                new AbsoluteLayout.LayoutParams(rcWnd.width, Setting.int10,
                        0,
                        rcWnd.height - Setting.int10));
        progressBar.setVisibility(View.INVISIBLE);
        // 创建基于自定义控件的WebView
        wv = new MyWebView(context);
        // 获取WebView的配置对象
        ws = wv.getSettings();
        // 加载插件
        ws.setPluginsEnabled(true);
        // 允许访问文件
        ws.setAllowFileAccess(true);
        // 设置可以使用js
        ws.setJavaScriptEnabled(true);
        // 支持缩放的控制条
        ws.setBuiltInZoomControls(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            ws.setDisplayZoomControls(false);
        // 自适界面
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {
            ws.setUseWideViewPort(true);
            ws.setLoadWithOverviewMode(true);
        }
        // 屏蔽图片加载
        ws.setBlockNetworkImage(true);
        ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Exposes InJavaScriptLocalObj to page scripts as window.local_obj; onPageFinished calls
        // its showSource to hand over the page text.
        wv.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                // A failed host lookup, or a second failure of the URL already retried, shows the
                // local 404 page; any other first failure records the URL in retriedUrl and
                // reloads it once.
                if (ERROR_HOST_LOOKUP == errorCode || failingUrl.equals(retriedUrl)) {
                    view.stopLoading();
                    view.clearView();
                    Message msg = handler404.obtainMessage();
                    msg.what = 1;
                    // The message's what value is not read; handler404 always loads the error
                    // page.
                    handler404.sendMessage(msg);
                } else {
                    retriedUrl = failingUrl;
                    view.stopLoading();
                    view.clearView();
                    view.loadUrl(failingUrl);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    // Following a link stops any speech in progress and closes the launcher menu;
                    // failures here are ignored so navigation is never blocked.
                    if (mSynthesizerPlayer != null)
                        mSynthesizerPlayer.cancel();
                    Setting.GetLauncher(context).CloseMenu();
                } catch (Exception e) {
                }
                progressBar.setVisibility(View.INVISIBLE);
                // Returning false lets the WebView load the link itself in this tab.
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Turns off the image block set in the constructor, so the finished page and all
                // later ones fetch their images.
                ws.setBlockNetworkImage(false);
                mControlPanel.txtUrl.SetText(url);
                curUrl = url;
                progressBar.setVisibility(View.INVISIBLE);
                // 给HTML绑定JavaScript获取文本内容的方法
                view.loadUrl("javascript:window.local_obj.showSource(''+document.getElementsByTagName('html')[0].innerText+'');");
                icon = wv.getFavicon();
                // Without a favicon, the toolbar and the label bean both fall back to the default
                // web icon.
                if (icon != null) {
                    mControlPanel.imgWebIcon.setImageDrawable(new BitmapDrawable(icon));
                    if (mLabelBean != null)
                        mLabelBean.setIcon(Bitmap.createBitmap(icon));
                } else {
                    mControlPanel.imgWebIcon.setImageBitmap(Setting.readBitMap(context, R.drawable.def_http_icon));
                    if (mLabelBean != null)
                        mLabelBean.setIcon(Setting.readBitMap(context, R.drawable.def_http_icon));
                }
                if (handler != null) {
                    handler.sendEmptyMessage(0);
                    handler = null;
                }
                super.onPageFinished(view, url);
            }
        });
        wv.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // Shows page alerts in the app's own dialog; returning true tells the WebView the
                // alert is handled, and the page waits until one of the buttons confirms or
                // cancels the result.
                new CommonDialog(context)
                        .setTitle(Setting.GetText(context, "IeConfirmDlg"))
                        .setMessage(message)
                        .setIconId(R.drawable.icon_question)
                        .setPositiveButton(Setting.GetText(context, "Confirm"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                result.confirm();
                            }
                        })
                        .setNegativeButton(Setting.GetText(context, "Cancel"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                result.cancel();
                            }
                        }).show();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                // Page confirm() prompts go through the same dialog pattern; Confirm makes
                // confirm() return true in the page and Cancel makes it return false.
                new CommonDialog(context)
                        .setTitle(Setting.GetText(context, "IeSelectDlg"))
                        .setMessage(message)
                        .setIconId(R.drawable.icon_question)
                        .setPositiveButton(Setting.GetText(context, "Confirm"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                result.confirm();
                            }
                        })
                        .setNegativeButton(Setting.GetText(context, "Cancel"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                result.cancel();
                            }
                        }).show();
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // The strip is made visible on every progress update and hidden once loading
                // reaches 100.
                progressBar.setVisibility(View.VISIBLE);
                if (newProgress == 100)
                    progressBar.setVisibility(View.INVISIBLE);
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String webTitle) {
                // The title is kept for SetShortcut and AddtoFavorate, which offer a shortened
                // form of it as default text.
                title = webTitle;
                if (mLabelBean != null)
                    mLabelBean.setTitle(title);
                if (listener != null)
                    listener.change(title);
                super.onReceivedTitle(view, webTitle);
            }
        });
        wv.setLongClickable(true);
        // Long presses are routed to the listener below, which picks an action from the type of
        // element that was pressed.
        wv.setClickable(false);
        wv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                WebView.HitTestResult hitTestResult = wv.getHitTestResult();
                // 如果是图片类型或者是带有图片链接的类型
                if (hitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE ||
                        hitTestResult.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE ||
                        hitTestResult.getType() == WebView.HitTestResult.IMAGE_ANCHOR_TYPE) {
                    // 弹出图片操作菜单
                    final String filePath = hitTestResult.getExtra();
                    // The image menu is offered only when the image URL ends in .png or .jpg,
                    // compared without regard to case; other image links get no menu.
                    if (filePath.toLowerCase().endsWith(".png") || filePath.toLowerCase().endsWith(".jpg")) {
                        Object[] menuArr =
                                {
                                        Setting.GetText(context, "SaveWebFile") + "..-:SaveWebFile",
                                        Setting.GetText(context, "SetAsVerticalBg") + "..:SetAsVerticalBg",
                                        Setting.GetText(context, "SetAsHorezonBg") + "..-:SetAsHorezonBg",
                                        Setting.GetText(context, "CancelMenu") + ":CancelMenu",
                                };
                        MenuPanel mp = new MenuPanel(context, menuArr);
                        mp.setTag("MenuPanel_1");
                        // The text after the colon in each menu string is the item name that
                        // arrives here in event.getPara().
                        mp.setOnMenuItemClickListener(new EventPool().new OperateEventListener() {
                            @Override
                            public void Operate(EventPool.OperateEvent event) {
                                String menuName = event.getPara().toString();
                                if (menuName.equals("SaveWebFile")) {
                                    SaveWebFile(filePath);
                                } else if (menuName.equals("SetAsVerticalBg")) {
                                    SetBg(filePath, true);
                                } else if (menuName.equals("SetAsHorezonBg")) {
                                    SetBg(filePath, false);
                                } else if (menuName.equals("CancelMenu")) {
                                    Setting.GetLauncher(context).DesktopClick();
                                }
                            }
                        });
                        Setting.GetLauncher(context).al.addView(mp);
                    }
                } else if (hitTestResult.getType() == WebView.HitTestResult.EDIT_TEXT_TYPE) {
                    VoiceInput();
                } else if (hitTestResult.getType() == WebView.HitTestResult.UNKNOWN_TYPE) {
                    ShowToolMenu();
                }
                // Every long press is consumed, so the WebView's own long-press handling never
                // runs.
                return true;
            }
        });
        // 添加WebView单击事件
        wv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The raw screen position of each press is stored in Setting.MouseX/MouseY before
                // the desktop click; returning false leaves the touch to the WebView for scrolling
                // and links.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Setting.MouseX = (int) event.getRawX();
                    Setting.MouseY = (int) event.getRawY();
                    Setting.GetLauncher(context).DesktopClick();
                }
                return false;
            }
        });
        wv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // 添加手势响应
        wv.setGestureCallBack(new MyWebView.GestureCallBack() {
            // A swipe to the left goes forward in history, a swipe to the right goes back, and
            // vertical swipes show or hide the top bar through ShowTopBar.
            @Override
            public void onLeftSwipe() {
                if (wv.canGoForward()) {
                    wv.goForward();
                }
                Setting.GetLauncher(context).DesktopClick();
            }

            @Override
            public void onRightSwipe() {
                if (wv.canGoBack()) {
                    wv.goBack();
                }
                Setting.GetLauncher(context).DesktopClick();
            }

            @Override
            public void onTopSwipe() {
                ShowTopBar(true);
                Setting.GetLauncher(context).DesktopClick();
            }

            @Override
            public void onBottomSwipe() {
                ShowTopBar(false);
                Setting.GetLauncher(context).DesktopClick();
            }
        });
        // 让WebView获取焦点
        wv.requestFocus();
        // The WebView fills the window below the toolbar: its height is the window height minus
        // rcTmb.bottom, and it starts at y = rcTmb.bottom.
        this.addView(wv, new AbsoluteLayout.LayoutParams(lp.width,
                lp.height - rcTmb.bottom,
                0,
                rcTmb.bottom));
        // Added before the WebView, the progress strip would be covered by it, so it is raised to
        // the top here.
        progressBar.bringToFront();
        this.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean isHandle = false;
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && wv.canGoBack()) {
                        wv.goBack();
                    }
                    isHandle = true;
                }
                return isHandle;
            }
        });
        // 添加下载事件
        wv.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Each download the page starts must be confirmed first; SaveWebFile then
                // downloads only URLs whose extension is exactly three characters.
                new CommonDialog(context)
                        .setTitle(Setting.GetText(context, "Alarm"))
                        .setMessage(Setting.GetText(context, "DownloadConfirm"))
                        .setIconId(R.drawable.icon_question)
                        .setPositiveButton(Setting.GetText(context, "Confirm"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                SaveWebFile(url);
                                AdControl.GuessApp(context, new Execute());
                            }
                        })
                        .setNegativeButton(Setting.GetText(context, "Cancel"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.cancel();
                            }
                        }).show();
            }
        });
    }

    /**
     * Switches the WebView between sitting below the toolbar and filling the whole window, and
     * shows or hides the browser's label bar to match; mBrowserMain must already be bound.
     */
    private void ShowTopBar(boolean show) {
        if (show) {
            wv.setLayoutParams(new AbsoluteLayout.LayoutParams(lp.width, lp.height - rcTmb.bottom, 0, rcTmb.bottom));
            mBrowserMain.showLabelBar(true);
        } else {
            wv.setLayoutParams(new AbsoluteLayout.LayoutParams(lp.width, lp.height, 0, 0));
            mBrowserMain.showLabelBar(false);
        }
        // Brought to front so that, at full size, the WebView covers the toolbar.
        wv.bringToFront();
    }

    /**
     * 调整WebView窗口坐标位置
     *
     * @param lp 窗口位置
     */
    @Override
    public void AdjustPosition(AbsoluteLayout.LayoutParams lp) {
        // Repeats the constructor's layout math for a new window size, in the same order, because
        // rcTmb has to be re-read after initControlPanel repositions the panel.
        this.setLayoutParams(lp);
        this.lp = lp;
        this.rcWnd = Setting.GetRect(lp);
        initControlPanel(this.rcWnd);
        this.rcTmb = Setting.GetRect(mControlPanel.lp);
        progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(rcWnd.width, Setting.int10, 0,
                rcWnd.height - Setting.int10));
        wv.setLayoutParams(new AbsoluteLayout.LayoutParams(lp.width,
                lp.height - rcTmb.bottom,
                0, rcTmb.bottom));
        progressBar.bringToFront();
        // 调整窗口中所有SelectDir（目录选择控件）的位置
        for (int ctrlIndex = 0; ctrlIndex < this.getChildCount(); ctrlIndex++) {
            // Open directory pickers are found by a tag starting with "SelectDir" and resized to
            // cover the whole window, in front of the WebView.
            if (this.getChildAt(ctrlIndex).getTag() != null && this.getChildAt(ctrlIndex).getTag().toString().startsWith("SelectDir")) {
                ((SelectDir) this.getChildAt(ctrlIndex)).AdjustPosition(new AbsoluteLayout.LayoutParams(rcWnd.width,
                        rcWnd.height, 0, 0));
                ((SelectDir) this.getChildAt(ctrlIndex)).bringToFront();
            }
        }
    }

    /**
     * 设置工具栏控件位置及大小
     *
     * @param rcControl 父类位置及大小
     */
    private void initControlPanel(Setting.Rect rcControl) {
        // IE style places the toolbar at the top, beside the label bar, with
        // LabelBar.IE_LABELBAR_WIDTH taken off its width. The other style puts it below the label
        // bar, overlapping it by one pixel, at full width and Setting.Ratio(120) tall.
        boolean isIEStyle = Setting.IsIEStyle(getContext());
        Setting.Rect rect = new Setting.Rect();
        rect.left = 0;
        rect.top = !isIEStyle ? LabelBar.UC_LABELBAR_HEIGHT - 1 : 0;
        rect.height = isIEStyle ? LabelBar.IE_LABELBAR_HEIGHT : Setting.Ratio(120);
        rect.width = isIEStyle ? rcControl.width - LabelBar.IE_LABELBAR_WIDTH : rcControl.width;
        // Listeners are attached only when the panel is first built; later calls from
        // AdjustPosition only move the panel that already exists.
        if (mControlPanel == null) {
            if (Setting.IsIEStyle(getContext())) {
                mControlPanel = new ControlPanel(getContext(), new AbsoluteLayout.LayoutParams(rect.width,
                        rect.height, rect.left, rect.top));
            } else {
                UCControlPanel ucControlPanel = new UCControlPanel(getContext(), new AbsoluteLayout.LayoutParams(rect.width,
                        rect.height, rect.left, rect.top));
                ucControlPanel.imgSetting.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Before the settings action runs, the pointer position is set from the
                        // settings button's rectangle, at its left edge plus Setting.int4 and
                        // below its bottom, for whatever the action shows next.
                        if (getContext() instanceof BrowserMain) {
                            try {
                                Setting.Rect rt = Setting.GetRect(v);
                                Setting.MouseX = rt.left + Setting.int4;
                                Setting.MouseY = rt.bottom + rt.height;
                            } catch (Exception e) {
                            }
                            AdControl.GuessApp(context, new Execute());
                        }
                    }
                });
                mControlPanel = ucControlPanel;
            }
            mControlPanel.imgClose.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mControlPanel.txtUrl.GetEditText().setText("http://");
                }
            });
            // 给返回按钮添加处理事件
            mControlPanel.btnBack.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Setting.GetLauncher(context).showSoftInput(false);
                    } catch (Exception e) {
                    }
                    if (wv.canGoBack()) {
                        wv.goBack();
                    }
                }
            });
            // 给向前按钮添加处理事件
            mControlPanel.btnPre.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Setting.GetLauncher(context).showSoftInput(false);
                    } catch (Exception e) {
                    }
                    if (wv.canGoForward()) {
                        wv.goForward();
                    }
                }
            });
            mControlPanel.btnGo.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Setting.GetLauncher(context).showSoftInput(false);
                    } catch (Exception e) {
                    }
                    String url = mControlPanel.txtUrl.GetText();
                    if (!URLUtil.isNetworkUrl(url))
                        url = "http://" + url;
                    mControlPanel.txtUrl.SetText(url);
                    curUrl = url;
                    SaveHistory(url);
                    VisitUrl(url);
                }
            });
            mControlPanel.txtUrl.GetEditText().setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    ((EditText) v).setText("http://");
                    return true;
                }
            });
            mControlPanel.txtUrl.GetEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus && ((EditText) v).getText().toString().equals(curUrl)) {
                        EditText et = (EditText) v;
                        et.setText("http://");
                        et.setFocusable(true);
                        et.setFocusableInTouchMode(true);
                        et.requestFocus();
                    }
                }
            });
            // 控制网址输入栏响应回车事件
            mControlPanel.txtUrl.GetEditText().setOnKeyListener(new OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Enter in the inner edit box loads the text as typed, without adding a
                    // scheme, so text lacking one ends at VisitUrl's error message. Returning
                    // false lets the key event go on to other handlers.
                    if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                        String url = mControlPanel.txtUrl.GetEditText().getText().toString();
                        VisitUrl(url);
                        SaveHistory(url);
                    }
                    return false;
                }
            });
            // Enter on the outer TextEditView is consumed and loads the text as typed; this path
            // does not save history.
            mControlPanel.txtUrl.setOnKeyListener(new OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    boolean isHandle = false;
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_ENTER:
                                VisitUrl(((TextEditView) v).GetText());
                                isHandle = true;
                                break;
                        }
                    }
                    return isHandle;
                }
            });
        } else {
            mControlPanel.AdjustPosition(new AbsoluteLayout.LayoutParams(rect.width, rect.height, rect.left, rect.top));
        }
    }

    public void setTitleChangeListener(TitleChangeListener listener) {
        this.listener = listener;
    }

    public void bindLabelBean(BrowserMain.LabelBean labelBean) {
        mLabelBean = labelBean;
    }

    public void bindBrowserMain(BrowserMain browserMain) {
        mBrowserMain = browserMain;
    }

    public interface TitleChangeListener {
        public void change(String title);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key moves back through the WebView's history while there is any; otherwise it
        // falls to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && wv.canGoBack()) {// 返回键退回
            wv.goBack(); // 后退
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Instance exposed to page scripts as local_obj; onPageFinished's script is its only caller
     * here.
     */
    private final class InJavaScriptLocalObj {
        public void showSource(String html) {
            // 保存网页的文本内容
            webText = html;
        }
    }

    /**
     * 保存历史记录
     *
     * @param url 历史记录
     */
    private void SaveHistory(String url) {
        // History is one config string in which each URL is followed by the separator token. The
        // new URL is put in front, and the list is rebuilt from at most ten non-blank trimmed
        // entries, so the oldest entry drops off after ten.
        String IEHistory = Setting.GetConfig(context, "IEHistory", "");
        // When the stored string already contains url as text anywhere, history is left as it is
        // and the URL is not moved to the front.
        if (!IEHistory.contains(url)) {
            String[] urlArr = (url + "tesufengefu" + IEHistory).split("tesufengefu");
            String urls = "";
            int j = 0;
            for (int i = 0; i < urlArr.length; i++) {
                if (j >= 10)
                    break;
                String curUrl = urlArr[i].trim();
                if (!curUrl.equals("")) {
                    urls += curUrl + "tesufengefu";
                    j++;
                }
            }
            Setting.SetConfig(context, "IEHistory", urls);
        }
    }

    /**
     * 设置背景
     *
     * @param url        图片地址
     * @param isVertical 是否为竖屏背景
     */
    private void SetBg(String url, final boolean isVertical) {
        // Wallpaper images are saved under the download directory in a subfolder named by
        // Setting.GetYMD(), with a random six-character name and the URL's extension.
        String downDir = Setting.DownloadDir + Setting.GetYMD() + "/";
        if (!new File(downDir).exists())
            new File(downDir).mkdirs();
        // When the folder could not be created, nothing happens and no progress window opens.
        if (new File(downDir).exists()) {
            final String descPath = downDir + Setting.GenerateCheckCode(6)
                    + Setting.GetFileExtNameFromUrl(url);
            // 显示文件下载进度
            DownloadProcessBar dpb = new DownloadProcessBar(context, url, descPath, new AbsoluteLayout.LayoutParams(rcWnd.width, rcWnd.height, 0, 0));
            dpb.setTag("DownloadProcessBar");
            dpb.setOnDownloadCompleteListener(new EventPool().new OperateEventListener() {
                @Override
                public void Operate(EventPool.OperateEvent event) {
                    // 载入文件下载完成事件
                    String filePath = event.getPara().toString();
                    // 关闭下载进度窗口
                    CloseWindow("DownloadProcessBar");
                    // 如果文件下载完成，则开始分析文件
                    if (!filePath.equals("CloseEvent")) {
                        Bitmap bm;
                        try {
                            bm = BitmapFactory.decodeFile(descPath);
                        } catch (Exception e) {
                            return;
                        }
                        // 文件无法解码为图片
                        if (bm == null)
                            return;
                        boolean needTips = false;
                        if (isVertical) {
                            // The ratio check uses cross-multiplication: a vertical background
                            // must have the screen's width:height ratio. On a 720x1280 screen, a
                            // 360x640 image gives 360*1280 = 640*720 = 460800, so it is applied
                            // without a prompt.
                            if (bm.getWidth() * Setting.ScreenHeight != bm.getHeight() * Setting.ScreenWidth) needTips = true;
                        } else {
                            // A horizontal background must have the rotated ratio: a 1280x720
                            // image on a 720x1280 screen gives 1280*720 = 720*1280, so there is no
                            // prompt. Any mismatch asks for confirmation first.
                            if (bm.getWidth() * Setting.ScreenWidth != bm.getHeight() * Setting.ScreenHeight) needTips = true;
                        }
                        if (needTips) {
                            new CommonDialog(context)
                                    .setTitle(Setting.GetText(context, "Tips"))
                                    .setMessage(String.format(Setting.GetText(context, "PictureSizeError"), Setting.ScreenWidth, Setting.ScreenHeight))
                                    .setIconId(R.drawable.icon_question)
                                    .setPositiveButton(Setting.GetText(context, "Confirm"), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            try {
                                                Setting.GetLauncher(context).SetBackground(descPath, isVertical);
                                            } catch (Exception e) {
                                            }
                                        }
                                    })
                                    .setNegativeButton(Setting.GetText(context, "Cancel"), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            dialog.cancel();
                                        }
                                    }).show();
                        } else {
                            try {
                                Setting.GetLauncher(context).SetBackground(descPath, isVertical);
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            });
            this.addView(dpb);
            dpb.bringToFront();
        }
    }

    /**
     * 保存网络文件
     *
     * @param url 目标地址
     */
    private void SaveWebFile(String url) {
        String fileExt = "";
        // The extension is everything after the last dot, and stays empty when the URL ends in a
        // dot. For example, a path ending in "photo.jpg" gives "jpg".
        if (url.contains(".")) {
            if (url.lastIndexOf(".") != url.length() - 1) {
                try {
                    fileExt = url.substring(url.lastIndexOf(".") + 1);
                } catch (Exception e) {
                }
            }
        }
        // Only a three-character extension starts a download. A ".jpeg" file or a URL whose last
        // dot is in the host name (giving text like "com/page") is silently ignored.
        if (fileExt.length() == 3) {
            Download down = new Download(context, url, "");
            down.setOnDownloadedListener(new EventPool().new OperateEventListener() {
                @Override
                public void Operate(EventPool.OperateEvent event) {
                    String filePath = event.getPara().toString();
                    if (!filePath.equals("CloseEvent")) {
                        // Files from a /Tools/sound/ URL are treated as zip archives and unpacked
                        // into the app's folder, but only after hasOnlyRelativeEntries accepts
                        // every entry name; a rejection or any exception shows the failure
                        // message.
                        if (url.contains("/Tools/sound/")) {
                            try {
                                if (hasOnlyRelativeEntries(filePath)) {
                                    ZipToFile.upZipFile(filePath, Setting.CurrentAppPath);
                                    Setting.ShowMessage(context, Setting.GetText(context, "WebAlarmSetSuccess"));
                                } else {
                                    Setting.ShowMessage(context, Setting.GetText(context, "WebAlarmSetFailure"));
                                }
                            } catch (Exception e) {
                                Setting.ShowMessage(context, Setting.GetText(context, "WebAlarmSetFailure"));
                            }
                        } else {
                            new CommonDialog(context)
                                    .setTitle(Setting.GetText(context, "Tips"))
                                    .setMessage(Setting.GetText(context, "FileSavedSuccess"))
                                    .setIconId(R.drawable.icon_question)
                                    .setPositiveButton(Setting.GetText(context, "Confirm"), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            try {
                                                Execute.openFile(context, filePath);
                                                // After the file is opened, a tab started through
                                                // GotoUrl with the #BarCode marker closes itself;
                                                // the Cancel button does the same.
                                                if (isNeedClose)
                                                    Close();
                                            } catch (Exception e) {
                                            }
                                        }
                                    })
                                    .setNegativeButton(Setting.GetText(context, "Cancel"), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            dialog.cancel();
                                            if (isNeedClose)
                                                Close();
                                        }
                                    }).show();
                        }
                    }
                }
            });
        }
    }

    /**
     * 检查压缩包内的条目是否都位于解压目录之内
     *
     * @param zipPath 压缩包路径
     */
    private static boolean hasOnlyRelativeEntries(String zipPath) throws IOException {
        // Scans every entry name of the archive. Backslashes are turned into '/' first, so both
        // separators are checked, and any name that starts with '/' or has a ".." path segment
        // makes the result false. For example, "a/../b" is rejected, while "a/..b" passes because
        // that segment is not exactly "..".
        ZipFile zip = new ZipFile(zipPath);
        try {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName().replace('\\', '/');
                if (name.startsWith("/"))
                    return false;
                for (String part : name.split("/")) {
                    if (part.equals(".."))
                        return false;
                }
            }
        } finally {
            // The archive is closed in finally, so it is released on early return and on exception
            // alike.
            zip.close();
        }
        return true;
    }

    /**
     * 弹出创建快捷方式的名称输入框
     */
    public void SetShortcut() {
        final EditText edit = new EditText(context);
        // The default name is the page title cut by Setting.Substring to 10 characters with ".."
        // added.
        String titleStr = Setting.Substring(title, 10, "..");
        edit.setText(titleStr);
        CommonDialog builder =
                new CommonDialog(context)
                        .setIconId(R.drawable.icon_alert)
                        .setTitle(Setting.GetText(context, "InputTips"))
                        .setMessage(Setting.GetText(context, "CreateIEShortcutTips"))
                        .setPositiveButton(Setting.GetText(context,
                                "Confirm"), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // A blank name only shows the failure message.
                                if (edit.getText().toString().trim().equals("")) {
                                    Setting.ShowMessage(context, Setting.GetText(context, "IEShortcutFailure"));
                                } else {
                                    try {
                                        Bitmap icon = wv.getFavicon();
                                        if (icon != null) {
                                            new BitmapDrawable(icon);
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        }).setNegativeButton(Setting.GetText(context, "Cancel"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });
        builder.setView(edit);
        builder.show();
    }

    @Override
    protected void onDetachedFromWindow() {
        try {
            // Exceptions thrown while the superclass detaches are swallowed, so removing this
            // window never propagates one.
            super.onDetachedFromWindow();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Hiding the tab loads about:blank, which stops the page. Showing it again steps back once
        // in history when the toolbar still reads about:blank, which brings back the page that was
        // hidden.
        if (visibility == View.INVISIBLE) {
            // onPageFinished writes each finished URL into the toolbar, so after the blank load
            // the field reads "about:blank" and the VISIBLE branch can detect it.
            if (!mControlPanel.txtUrl.GetText().equals("about:blank"))
                wv.loadUrl("about:blank");
        } else if (visibility == View.VISIBLE) {
            if (mControlPanel.txtUrl.GetText().equals("about:blank") && wv.canGoBack()) {
                wv.goBack();
            }
        }
    }

    /**
     * 定位网址
     *
     * @param url 目标地址
     */
    public void GotoUrl(String url) {
        // "#BarCode" is a marker, not part of the address: it is removed before loading and sets
        // isNeedClose.
        if (url.contains("#BarCode")) {
            isNeedClose = true;
            url = url.replace("#BarCode", "");
        }
        mControlPanel.txtUrl.GetEditText().setText(url);
        VisitUrl(url);
    }

    /**
     * 转向某网址
     *
     * @param url 目标地址
     */
    public void VisitUrl(String url) {
        try {
            // Only http and https URLs are loaded; anything else shows the "UrlIsWrong" message.
            // Exceptions from loading are swallowed.
            if (URLUtil.isNetworkUrl(url)) {
                // Only the first successful call fills firstUrl; until then GoFirstPage passes an
                // empty string and gets the error message.
                if (firstUrl.equals(""))
                    firstUrl = url;
                wv.loadUrl(url);
            } else {
                Setting.ShowMessage(context, Setting.GetText(context, "UrlIsWrong"));
            }
        } catch (Exception ex) {
        }
    }

    /**
     * 设置IE主页，并将地址保存到配置中
     */
    public void SetHome() {
        final EditText edit = new EditText(context);
        String pageUrl = mControlPanel.txtUrl.GetText();
        edit.setText(pageUrl);
        CommonDialog builder =
                new CommonDialog(context)
                        .setIconId(R.drawable.icon_alert)
                        .setTitle(Setting.GetText(context, "InputTips"))
                        .setMessage(Setting.GetText(context, "IeSetHomeTips"))
                        .setPositiveButton(Setting.GetText(context, "Confirm"), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                String newUrl = edit.getText().toString().trim();
                                if (newUrl.equals("")) {
                                    Setting.ShowMessage(context, Setting.GetText(context, "IeSetHomeFailure"));
                                } else {
                                    String url = newUrl;
                                    if (!URLUtil.isNetworkUrl(url))
                                        url = "http://" + url;
                                    Setting.SetConfig(context, "IeHome", url);
                                    Setting.ShowMessage(context, Setting.GetText(context, "IeSetHomeSuccess"));
                                }
                            }
                        }).setNegativeButton(Setting.GetText(context, "Cancel"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });
        builder.setView(edit);
        builder.show();
    }

    @Override
    public void FireCloseWindows() {
        // Closing the window blanks the page and cancels any speech in progress.
        if (wv != null) {
            wv.loadUrl("about:blank");
        }
        StopRead();
    }

    /**
     * 转向主页
     */
    public void GoHome() {
        // Falls back to the server's browser_home.aspx page when no home page has been saved with
        // SetHome.
        String url = Setting.GetConfig(context, "IeHome", Setting.GetUrl(context, "browser_home.aspx"));
        VisitUrl(url);
    }

    /**
     * 转向第一页
     */
    public void GoFirstPage() {
        VisitUrl(firstUrl);
    }

    /**
     * 打开新窗口
     */
    public void NewWindow() {
        Execute.VisitUrl(context, Setting.GetUrl(context, "browser_home.aspx"));
    }

    /**
     * 将当前页面的内容存储为一张图片
     */
    public void SaveAsPic() {
        // The label bar is hidden while the directory picker is open, and the picker's callback
        // shows it again before doing anything else.
        mBrowserMain.showLabelBar(false);
        SelectDir sd =
                new SelectDir(
                        context, "SetPhotoDir",
                        Setting.GetText(context,
                                "SaveWebFileTips"),
                        "WebShot" + Setting.GenerateCheckCode(6) + ".jpg",
                        SelectDir.SelectMode.DirFile,
                        new AbsoluteLayout.LayoutParams(Setting.ScreenWidth, rcWnd.height,
                                0, 0));
        sd.bringToFront();
        sd.setTag("SelectDir");
        // 选择文件后转入的事件
        sd.setOnSelectedDirListener(new EventPool().new OperateEventListener() {
            @Override
            public void Operate(EventPool.OperateEvent event) {
                // The event carries the chosen file path, or "CloseEvent" when the picker was
                // closed without a choice.
                final String descPath = event.getPara().toString();
                mBrowserMain.showLabelBar(true);
                CloseWindow("SelectDir");
                if (!descPath.equals("CloseEvent")) {
                    try {
                        // Draws the whole page content, not just the visible part, into an RGB_565
                        // bitmap as large as the captured picture, then saves it to the chosen
                        // path. Any failure, such as running out of memory on a long page, shows
                        // the capture-failure message.
                        Picture picture = wv.capturePicture();
                        Bitmap bmp = Bitmap.createBitmap(picture.getWidth(),
                                picture.getHeight(), Bitmap.Config.RGB_565);
                        Canvas c = new Canvas(bmp);
                        picture.draw(c);
                        Setting.saveMyBitmap(bmp, descPath);
                        new CommonDialog(context)
                                .setTitle(Setting.GetText(context, "Tips"))
                                .setMessage(String.format(Setting.GetText(context, "CaptureWebSuccess"), descPath))
                                .setIconId(R.drawable.icon_question)
                                .setPositiveButton(Setting.GetText(context, "Confirm"), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        try {
                                            Execute.openFile(context, descPath);
                                        } catch (Exception e) {
                                        }
                                    }
                                })
                                .setNegativeButton(Setting.GetText(context, "Cancel"), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialog.cancel();
                                    }
                                }).show();
                    } catch (Exception ex) {
                        Setting.ShowMessage(context, Setting.GetText(context, "CaptureWebFailure"));
                    }
                }
            }
        });
        this.addView(sd);
        sd.bringToFront();
    }

    @Override
    public void CloseWindow(String name) {
        // Removes child windows whose tag equals name exactly, such as the "SelectDir" picker or
        // the "DownloadProcessBar".
        for (int i = 0; i < this.getChildCount(); i++) {
            if (this.getChildAt(i).getTag() != null) {
                String wndName = this.getChildAt(i).getTag().toString();
                if (wndName.equals(name)) {
                    try {
                        this.removeViewAt(i);
                    } catch (Exception ex) {
                    }
                }
            }
        }
    }

    @Override
    public void FireSpecialOperate() {
        // The special operation steps back in history when possible and closes the tab only when
        // there is nowhere left to go back to.
        if (wv != null && wv.canGoBack()) {
            wv.goBack();
        } else {
            Close();
        }
    }

    /**
     * 向后
     */
    public boolean GoBack() {
        // Returns whether a back step was possible, so callers can fall back to their own handling
        // when it returns false.
        boolean canGoBack = wv.canGoBack();
        if (canGoBack) {
            wv.goBack();
        }
        return canGoBack;
    }

    /**
     * 向前
     */
    public void GoForward() {
        if (wv.canGoForward()) {
            wv.goForward();
        }
    }

    /**
     * 打开网址输入框
     */
    public void OpenWeb() {
        // When an input dialog is already open, the call does nothing.
        if (!hasShowUrlInput) {
            final EditText edit = new EditText(context);
            edit.setText("http://");//设置输入框的默认值
            edit.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    edit.setText("http://");
                    return true;
                }
            });
            hasShowUrlInput = true;
            CommonDialog builder =
                    new CommonDialog(context).setIconId(R.drawable.icon_alert)
                            .setTitle(Setting.GetText(context, "InputTips"))
                            .setMessage(Setting.GetText(context, "InputWebTips"))
                            .setPositiveButton(Setting.GetText(context,
                                    "Confirm"), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    String newUrl = edit.getText().toString().trim();
                                    if (!newUrl.equals("")) {
                                        String url = newUrl;
                                        if (!URLUtil.isNetworkUrl(url))
                                            url = "http://" + url;
                                        SaveHistory(url);
                                        VisitUrl(url);
                                        hasShowUrlInput = false;
                                    }
                                }
                            }).setNegativeButton(Setting.GetText(context, "Cancel"), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.cancel();
                            hasShowUrlInput = false;
                        }
                    });
            builder.setView(edit);
            builder.show();
        }
    }

    /**
     * 网址存入收藏夹
     */
    public void AddtoFavorate() {
        final EditText edit = new EditText(context);
        String webTitle = Setting.Substring(title, 10, "..");
        edit.setText(webTitle);
        CommonDialog builder =
                new CommonDialog(context).setIconId(R.drawable.icon_alert)
                        .setTitle(Setting.GetText(context, "InputTips"))
                        .setMessage(Setting.GetText(context, "InputFavoTitleTips"))
                        .setPositiveButton(Setting.GetText(context,
                                "Confirm"), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                String newTitle = edit.getText().toString().trim();
                                if (newTitle.equals("")) {
                                    Setting.ShowMessage(context, Setting.GetText(context, "InputWebTitleNull"));
                                } else {
                                    // A favorite is stored as the chosen title, an inner separator
                                    // token, then the toolbar URL. Entries are joined by the same
                                    // outer separator as history, with the newest first and at
                                    // most ten kept.
                                    String curPage = newTitle + "tesudefengefu" + mControlPanel.txtUrl.GetText();
                                    String IEFavorate = Setting.GetConfig(context, "IEFavorate", "");
                                    // An entry whose title and URL text already occur in the
                                    // stored string is not added again, and no success message is
                                    // shown.
                                    if (!IEFavorate.contains(curPage)) {
                                        String[] urlArr = (curPage + "tesufengefu" + IEFavorate).split("tesufengefu");
                                        String url = "";
                                        int j = 0;
                                        for (int i = 0; i < urlArr.length; i++) {
                                            if (j >= 10)
                                                break;
                                            String curUrl = urlArr[i].trim();
                                            if (!curUrl.equals("")) {
                                                url += curUrl + "tesufengefu";
                                                j++;
                                            }
                                        }
                                        Setting.SetConfig(context, "IEFavorate", url);
                                        Setting.ShowMessage(context, Setting.GetText(context, "SaveFavorateSuccess"));
                                    }
                                }
                            }
                        }).setNegativeButton(Setting.GetText(context, "Cancel"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });
        builder.setView(edit);
        builder.show();
    }

    /**
     * 打开某网址
     *
     * @param url 目标地址
     */
    public void OpenUrl(String url) {
        VisitUrl(url);
    }

    /**
     * 朗读网页内容
     */
    public void ReadAloud(boolean isNew) {
        // A new read starts at chunk 0; onEnd calls with isNew false to continue from the current
        // page.
        if (isNew) page = 0;
        if (mSynthesizerPlayer == null)
            mSynthesizerPlayer = SynthesizerPlayer.createSynthesizerPlayer(context, "appid=YOUR_APP_ID");
        // The voice defaults to "mary" in English mode and "vixq" otherwise, unless SetVoice has
        // stored a choice.
        String role = Setting.GetConfig(context, "VoiceSpeaker", Setting.IsEnglish ? "mary" : "vixq");
        mSynthesizerPlayer.setVoiceName(role);
        mSynthesizerPlayer.setSpeed(50);
        mSynthesizerPlayer.setVolume(100);
        // Background sound is passed to the speech player as "1" only when the stored setting is
        // HaveBgMusicSetting; otherwise it is "0".
        String music = Setting.GetConfig(context, "BgMusicSetting", "NoBgMusicSetting").equals("HaveBgMusicSetting") ? "1" : "0";
        mSynthesizerPlayer.setBackgroundSound(music);
        try {
            // The chunk ends at the text length on the last page. For example, with 1200
            // characters, page 2 speaks characters 1000 to 1200. Exceptions, such as a start past
            // the end of the text, are swallowed, and nothing plays.
            String txt = webText.substring(wordPerPage * page, ((page + 1) * wordPerPage) > webText.length() ? webText.length() : (page + 1) * wordPerPage);
            mSynthesizerPlayer.playText(txt, null, this);
        } catch (Exception e) {
        }
    }

    @Override
    public void onBufferPercent(int percent, int beginPos, int endPos) {

    }

    @Override
    public void onPlayBegin() {

    }

    @Override
    public void onPlayPaused() {

    }

    @Override
    public void onPlayPercent(int percent, int beginPos, int endPos) {

    }

    @Override
    public void onPlayResumed() {

    }

    @Override
    public void onEnd(SpeechError speechError) {
        // Only a chunk that finishes without an error moves to the next page. With 1200
        // characters, after page 2 the page becomes 3, and 3 > (int)(1200/500) = 2, so reading
        // stops.
        if (speechError == null) {
            page++;
            if (page <= (int) (webText.length() / (wordPerPage * 1.0f))) {
                ReadAloud(false);
            }
        }
    }

    /**
     * 语音录入内容
     */
    private void VoiceInput() {
        // The recognizer dialog is created once and reused; this window receives its results
        // through onResults.
        if (iatDialog == null) {
            // 初始化识别对象
            iatDialog = new RecognizerDialog(context, "appid=YOUR_APP_ID");
            iatDialog.setListener(this);
        }
        isGetWord = false;
        // 开始识别并进行听写
        showIatDialog();
    }

    /**
     * 开始识别，弹出语音识别对话框
     */
    public void showIatDialog() {
        // Each time the dialog opens, it is set to the "sms" engine at a 16 kHz sample rate.
        String engine = "sms";
        // 设置识别引擎
        iatDialog.setEngine(engine, "", null);
        iatDialog.setSampleRate(SpeechConfig.RATE.rate16k);
        iatDialog.show();
    }

    /**
     * 获取听写结果
     *
     * @param results 结果对象
     * @param isLast  是否是最后一个结果
     */
    @Override
    public void onResults(ArrayList<RecognizerResult> results, boolean isLast) {
        // Only the first result batch after VoiceInput is used. The text is joined into one line
        // with CR and LF removed, so the quoted JavaScript string below stays on one line.
        if (!isGetWord) {
            isGetWord = true;
            StringBuilder builder = new StringBuilder();
            for (RecognizerResult recognizerResult : results) {
                builder.append(recognizerResult.text);
            }
            String res = builder.toString().replace("\r", "").replace("\n", "");
            // 转义后放入JavaScript字符串
            res = res.replace("\\", "\\\\").replace("'", "\\'");
            // Appends the text to the element that has focus in the page; errors inside the
            // script, such as a focused element with no value, are caught in the page.
            wv.loadUrl("javascript:try{document.activeElement.value+='" + res + "';}catch(e){};");
        }
    }

    /**
     * 设置配音角色
     *
     * @param voiceValue 角色ID
     */
    public void SetVoice(String voiceValue) {
        // The localized VoiceEngines text is a comma list of label:id pairs. Every id becomes a
        // voice_ item name so setMenuStatus can mark only the chosen voice. A pair with no colon
        // would throw at menuPara[1].
        String[] voice = Setting.GetText(context, "VoiceEngines").split(",");
        String voices = "";
        for (int i = 0; i < voice.length; i++) {
            String[] menuPara = voice[i].split(":");
            voices += "voice_" + menuPara[1] + ",";
        }
        Setting.setMenuStatus(voices, "voice_" + voiceValue);
        // The stored id is what ReadAloud passes as the voice name on the next read.
        Setting.SetConfig(context, "VoiceSpeaker", voiceValue);
    }

    /**
     * 设置朗读背景音乐开关
     *
     * @param menuName 配音名称
     */
    public void SetBgMusicSetting(String menuName) {
        Setting.setMenuStatus("HaveBgMusicSetting,NoBgMusicSetting", menuName);
        // The menu name itself is stored, and ReadAloud compares it with HaveBgMusicSetting.
        Setting.SetConfig(context, "BgMusicSetting", menuName);
    }

    /**
     * 清除历史记录
     */
    public void ClearHistory() {
        Setting.SetConfig(context, "IEHistory", "");
    }

    /**
     * 停止朗读
     */
    public void StopRead() {
        if (mSynthesizerPlayer != null) {
            // Moves page far past the last chunk before cancelling. If onEnd still arrives without
            // an error, page becomes 1001, and reading continues only for a text of at least
            // 500,500 characters.
            page = 1000;
            mSynthesizerPlayer.cancel();
        }
    }

    /**
     * 刷新页面
     */
    public void RefreshIE() {
        wv.reload();
    }

    /**
     * 查看浏览历史记录菜单
     */
    public void ShowHistoryMenu() {
        // Splitting the stored history on the separator gives one item per URL, with slot 0
        // reserved for the clear-history item. Blank pieces leave their slot empty.
        String IEHistory = Setting.GetConfig(context, "IEHistory", "").trim();
        String[] urlArr = IEHistory.split("tesufengefu");
        Object[] menuArr = new Object[urlArr.length + 1];
        menuArr[0] = Setting.GetText(context, "MenuClearHistory") + (IEHistory.equals("") ? "" : "-") + ":ClearHistory";
        for (int i = 0; i < urlArr.length; i++) {
            String curUrl = urlArr[i].trim();
            if (curUrl.equals("")) {
                continue;
            }
            // Colons in the visible label are replaced with full-width colons, because every menu
            // string here is built as label:name and the name after the colon is the URL itself.
            menuArr[i + 1] = Setting.Substring(curUrl.replace(":", "\uff1a"), 30, "..") + ":" + curUrl;
        }
        try {
            MenuPanel mp = new MenuPanel(context, menuArr);
            mp.setTag("MenuPanel_1");
            mp.setOnMenuItemClickListener(new EventPool().new OperateEventListener() {
                @Override
                public void Operate(EventPool.OperateEvent event) {
                    String menuName = event.getPara().toString();
                    if (menuName.equals("ClearHistory"))
                        ClearHistory();
                    else if (URLUtil.isNetworkUrl(menuName)) {
                        OpenUrl(menuName);
                    }
                }
            });
            // Any open launcher menu is closed before the new panel is added to the launcher's
            // layout.
            Setting.GetLauncher(context).CloseMenu();
            Setting.GetLauncher(context).al.addView(mp);
        } catch (Exception ex) {
        }
    }

    /**
     * 显示收藏夹的内容
     */
    public void ShowFavorateMenu() {
        // Each favorite is split on the inner separator into title and URL, and the menu shows the
        // title with colons made full-width while the URL becomes the item name. Pieces without
        // the inner separator leave their slot empty.
        String IEFavorate = Setting.GetConfig(context, "IEFavorate", "");
        String[] urlArr = IEFavorate.split("tesufengefu");
        Object[] menuArr = new Object[urlArr.length + 1];
        menuArr[0] = Setting.GetText(context, "MenuAddtoFavorate") + (IEFavorate.equals("") ? "" : "-") + ":AddtoFavorate";
        for (int i = 0; i < urlArr.length; i++) {
            String curUrl = urlArr[i].trim();
            if (curUrl.contains("tesudefengefu")) {
                String[] urls = curUrl.split("tesudefengefu");
                menuArr[i + 1] = urls[0].replace(":", "\uff1a") + ":" + urls[1];
            }
        }
        try {
            MenuPanel mp = new MenuPanel(context, menuArr);
            mp.setTag("MenuPanel_1");
            mp.setOnMenuItemClickListener(new EventPool().new OperateEventListener() {
                @Override
                public void Operate(EventPool.OperateEvent event) {
                    String menuName = event.getPara().toString();
                    if (menuName.equals("AddtoFavorate"))
                        AddtoFavorate();
                    else if (URLUtil.isNetworkUrl(menuName)) {
                        OpenUrl(menuName);
                    }
                }
            });
            Setting.GetLauncher(context).CloseMenu();
            Setting.GetLauncher(context).al.addView(mp);
        } catch (Exception ex) {
        }
    }

    /**
     * 显示工具菜单
     */
    public void ShowToolMenu() {
        // Voice items are built from the localized VoiceEngines pairs as label:voice_id; in
        // English mode two fixed voices are offered instead.
        String[] voice = Setting.GetText(context, "VoiceEngines").split(",");
        Object[] voiceMenu = new Object[voice.length];
        for (int i = 0; i < voice.length; i++) {
            String[] menuPara = voice[i].split(":");
            voiceMenu[i] = menuPara[0] + ":voice_" + menuPara[1];
        }
        Object[] englishVoiceMenu =
                {
                        "Man:voice_henry",
                        "Woman:voice_mary"
                };
        // A nested Object[] pairs a submenu's header string with the array of its child items.
        Object[] menuArr =
                {
                        Setting.GetText(context, "MenuReadAloud") + ":ReadAloud",
                        Setting.GetText(context, "MenuStopRead") + ":StopRead",
                        new Object[]
                                {
                                        Setting.GetText(context, "MenuvoiceMenu") + ":ReadSetting",
                                        !Setting.IsEnglish ? voiceMenu : englishVoiceMenu
                                },
                        new Object[]
                                {
                                        Setting.GetText(context, "MenuBgMusicSetting") + "-:BgMusicSetting",
                                        new Object[]
                                                {
                                                        Setting.GetText(context, "MenuHaveBgMusicSetting") + ":HaveBgMusicSetting",
                                                        Setting.GetText(context, "MenuNoBgMusicSetting") + ":NoBgMusicSetting"
                                                }
                                },
                        Setting.GetText(context, "MenuSaveAsPic") + ":SaveAsPic",
                        Setting.GetText(context, "MenuSetAsHome") + ":SetAsHome",
                        Setting.GetText(context, "MenuToHomeWebPage") + "-:ToHomeWebPage",
                        new Object[]
                                {
                                        Setting.GetText(context, "switch_style") + ":switch_style",
                                        new Object[]
                                                {
                                                        Setting.GetText(context, "MenuIEStyle") + ":MenuIEStyle",
                                                        Setting.GetText(context, "MenuUCStyle") + ":MenuUCStyle",
                                                }
                                },
                        Setting.GetText(context, "MenuUsage") + "-:MenuUsage",
                        Setting.GetText(context, "MenuRefresh") + ":RefreshIE"
                };
        try {
            MenuPanel mp = new MenuPanel(context, menuArr);
            mp.setTag("MenuPanel_1");
            mp.setOnMenuItemClickListener(new EventPool().new OperateEventListener() {
                @Override
                public void Operate(EventPool.OperateEvent event) {
                    String menuName = event.getPara().toString();
                    if (menuName.equals("PreWebPage"))
                        GoForward();
                    else if (menuName.equals("BackWebPage"))
                        GoBack();
                    else if (menuName.equals("ToFirstWebPage"))
                        GoFirstPage();
                    else if (menuName.equals("ToHomeWebPage"))
                        GoHome();
                    else if (menuName.equals("ReadAloud"))
                        ReadAloud(true);
                    else if (menuName.equals("VoiceInput"))
                        Setting.ShowMessage(context, Setting.GetText(context, "VoiceInputTips"));
                    else if (menuName.startsWith("voice_")) {
                        // Strips the six-character "voice_" prefix to get the voice id that
                        // SetVoice stores.
                        SetVoice(menuName.substring(6));
                    } else if (menuName.equals("HaveBgMusicSetting") || menuName.equals("NoBgMusicSetting")) {
                        SetBgMusicSetting(menuName);
                    } else if (menuName.equals("StopRead")) {
                        StopRead();
                    } else if (menuName.equals("RefreshIE")) {
                        RefreshIE();
                    } else if (menuName.equals("SetAsHome")) {
                        SetHome();
                    } else if (menuName.equals("NewIeWindow")) {
                        NewWindow();
                    } else if (menuName.equals("OpenWeb")) {
                        OpenWeb();
                    } else if (menuName.equals("SaveAsPic")) {
                        SaveAsPic();
                    } else if (menuName.equals("MenuIEStyle")) {
                        // Switching style saves the flag, then finishes the launcher activity and
                        // starts it again with its own intent, so every window is rebuilt with the
                        // other toolbar layout.
                        Setting.setIEStyle(context, true);
                        Setting.setIEStyle(context, Setting.IsIEStyle(context));
                        Intent intent = Setting.GetLauncher(context).getIntent();
                        Setting.GetLauncher(context).finish();
                        context.startActivity(intent);
                    } else if (menuName.equals("MenuUCStyle")) {
                        Setting.setIEStyle(context, false);
                        Setting.setIEStyle(context, Setting.IsIEStyle(context));
                        Intent intent = Setting.GetLauncher(context).getIntent();
                        Setting.GetLauncher(context).finish();
                        context.startActivity(intent);
                    } else if (menuName.equals("MenuUsage")) {
                        Setting.ShowMessage(context, context.getString(R.string.system_order_explain));
                    }
                }
            });
            Setting.GetLauncher(context).CloseMenu();
            Setting.GetLauncher(context).al.addView(mp);
        } catch (Exception ex) {
        }
    }

    /**
     * 显示文件菜单
     */
    public void ShowFileMenu() {
        // The file menu offers saving as a picture, setting the home page and closing the tab; the
        // other names its handler checks are not in this menu.
        Object[] menuArr =
                {
                        Setting.GetText(context, "MenuSaveAsPic") + ":SaveAsPic",
                        Setting.GetText(context, "MenuSetAsHome") + "-:SetAsHome",
                        Setting.GetText(context, "MenuCloseMe") + ":CloseMe"
                };
        try {
            MenuPanel mp = new MenuPanel(context, menuArr);
            mp.setTag("MenuPanel_1");
            mp.setOnMenuItemClickListener(new EventPool().new OperateEventListener() {
                @Override
                public void Operate(EventPool.OperateEvent event) {
                    String menuName = event.getPara().toString();
                    if (menuName.equals("CreateWebShortCut"))
                        SetShortcut();
                    else if (menuName.equals("SetAsHome")) {
                        SetHome();
                    } else if (menuName.equals("NewIeWindow")) {
                        NewWindow();
                    } else if (menuName.equals("OpenWeb")) {
                        OpenWeb();
                    } else if (menuName.equals("SaveAsPic")) {
                        SaveAsPic();
                    } else if (menuName.equals("CloseMe")) {
                        Close();
                    }
                }
            });
            Setting.GetLauncher(context).CloseMenu();
            Setting.GetLauncher(context).al.addView(mp);
        } catch (Exception ex) {
        }
    }

    @Override
    public void Close() {
        // Closing is delegated to the bound BrowserMain, so bindBrowserMain must have been called
        // before this or any path that reaches it.
        mBrowserMain.close();
    }
}
