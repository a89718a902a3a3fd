/*
 * Shows a bottom popup of share targets (WeChat chat, WeChat Moments, Weibo, QQ) and sends a
 * ShareInfo through the chosen SDK, either as a web page or as the logo bitmap alone. A single
 * shared instance holds the current activity, listener and SDK handles, so each showShareDialog
 * call replaces the state of the one before. Results from the QQ callbacks, the Weibo share
 * callbacks and the early bail-outs are all written to the shared PayState, which this class
 * observes; update then turns each result into a StatusCallback call. Weibo results only arrive if
 * the host activity passes its result intent to handleWeiboResult. drawInvitationCode is a
 * separate helper that paints an invite code onto a poster bitmap.
 */
package com.prilavia.academy.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.prilavia.academy.R;
import com.prilavia.academy.StoragePaths;
import com.prilavia.academy.model.PayState;
import com.prilavia.academy.util.AppUtils;
import com.prilavia.academy.util.StringUtil2;
import com.prilavia.academy.util.ToastUtil;
import com.hmy.popwindow.PopWindow;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.d;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class ShareManager implements WbShareCallback, Observer {

    /**
     * Created in shareToQQ and used from the Runnable that doQQShare posts.
     */
    public com.tencent.tauth.c tencent;
    public com.tencent.connect.c.b qqShare;

    private static ShareManager instance;
    /**
     * Static, so the last API object created by shareToWeChat outlives any single dialog.
     */
    private static IWXAPI wxApi;
    private WbShareHandler weiboShareHandler;
    /**
     * Replaced on each Weibo share.
     */
    public SsoHandler ssoHandler;
    private Activity activity;
    private PopWindow.Builder popBuilder;
    private PopWindow popWindow;
    private StatusCallback listener;
    private PayState shareState;
    /**
     * Path of the last thumbnail JPEG written to disk; each WeChat share overwrites it with a new
     * timestamped name.
     */
    private String imagePath;

    private ShareManager() {
    }

    /**
     * Creates the single instance lazily on first call. The null test is repeated inside the class
     * lock so two threads that both saw null create only one instance.
     */
    public static ShareManager getInstance() {
        if (instance == null) {
            synchronized (ShareManager.class) {
                if (instance == null)
                    instance = new ShareManager();
            }
        }
        return instance;
    }

    public void showShareDialog(final Activity activity, final ShareInfo info, final boolean onlyWeibo, StatusCallback listener) {
        if (popWindow != null)
            popWindow.dismiss();

        this.activity = activity;
        this.listener = listener;
        // java.util.Observable.addObserver skips an observer it already holds, so calling this
        // method again does not register this instance twice.
        shareState = PayState.getInstance();
        shareState.addObserver(this);

        View view = LayoutInflater.from(this.activity).inflate(R.layout.dialog_share, null);
        LinearLayout layoutShareWX = (LinearLayout) view.findViewById(R.id.ll_share_wx);
        LinearLayout layoutShareWXFriend = (LinearLayout) view.findViewById(R.id.ll_share_py);
        LinearLayout layoutShareWeibo = (LinearLayout) view.findViewById(R.id.ll_share_weibo);
        LinearLayout layoutShareQZone = (LinearLayout) view.findViewById(R.id.ll_share_qqzone);
        LinearLayout layoutCancel = (LinearLayout) view.findViewById(R.id.ll_cancel);

        // The same flag also switches the WeChat and Weibo paths to sharing info.logoBitmap as an
        // image instead of a web page.
        if (onlyWeibo)
            layoutShareQZone.setVisibility(View.GONE);

        //分享到微信群
        layoutShareWX.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The integer passed to shareToWeChat picks the scene: 1 gives a chat session and
                // 0 gives Moments.
                if (isWeChatAvailable(activity))
                    shareToWeChat(info, 1, onlyWeibo);
                else
                    ToastUtil.showToastMessage("请先安装微信");
                popWindow.dismiss();
            }
        });

        //分享到朋友圈
        layoutShareWXFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isWeChatAvailable(activity))
                    shareToWeChat(info, 0, onlyWeibo);
                else
                    ToastUtil.showToastMessage("请先安装微信");
                popWindow.dismiss();
            }
        });

        //分享到微博
        layoutShareWeibo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppUtils.isPackageInstalled(activity, "com.sina.weibo"))
                    shareToWeibo(info, onlyWeibo);
                else
                    ToastUtil.showToastMessage("请先安装微博");
                popWindow.dismiss();
            }
        });

        //分享到QQ
        layoutShareQZone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppUtils.isPackageInstalled(activity, "com.tencent.mobileqq"))
                    shareToQQ(info);
                else
                    ToastUtil.showToastMessage("请先安装QQ");
                popWindow.dismiss();
            }
        });

        //取消
        layoutCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popWindow.dismiss();
            }
        });

        popBuilder = new PopWindow.Builder(this.activity);
        popBuilder.setStyle(PopWindow.PopWindowStyle.PopUp);
        popBuilder.setView(view);
        // The popup is only shown, and popWindow only reassigned, while the activity is still
        // alive.
        if (!activity.isFinishing())
            popWindow = popBuilder.show();
    }

    /**
     * Reports WeChat as usable when the SDK finds the app and its supported API level reaches the
     * Moments level. Otherwise it falls back to a plain package check, so an installed but older
     * client still counts as available.
     */
    private boolean isWeChatAvailable(Activity activity) {
        IWXAPI api = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID");
        if (api.isWXAppInstalled() && api.getWXAppSupportAPI() >= com.tencent.mm.opensdk.constants.Build.TIMELINE_SUPPORTED_SDK_INT)
            return true;
        else
            return AppUtils.isPackageInstalled(activity, "com.tencent.mm");
    }

    /**
     * 压缩图片
     *
     * @param srcPath   原图路径
     * @param maxSize   最大占用空间(字节)
     * @param isRecycle 是否回收
     * @return 压缩后的数据
     */
    public static byte[] compressImage(String srcPath, final long maxSize, final boolean isRecycle) {
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // RGB_565 uses two bytes per pixel and no alpha, which halves decode memory compared with
        // ARGB_8888. JPEG output has no alpha anyway.
        newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
        if (bitmap == null)
            return null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        int options = 100, max = 100, min = 0;
        bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);

        byte[] data;
        // Quality 100 is tried first. If it already fits, it is returned without any search.
        if (baos.size() <= maxSize) {
            data = baos.toByteArray();
        } else {
            baos.reset();
            // Quality 0 gives the smallest output possible. If even that does not fall below
            // maxSize, the else branch returns it as is, so the result can still exceed maxSize.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 0, baos);
            int minSize = baos.size();
            if (minSize < maxSize) {
                // Binary search over quality 0 to 100. Each probe re-encodes into the reset
                // buffer. Example where qualities up to 60 fit: 50 fits (min 51), 62 too big (max
                // 61), 56 fits (min 57), 59 fits (min 60), 60 fits (min 61). The loop stops with
                // the buffer holding the quality-60 output.
                while (min < max) {
                    options = (max + min) / 2;
                    baos.reset();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
                    long size = baos.size();
                    if (size == maxSize) {
                        break;
                    } else if (size > maxSize) {
                        max = options - 1;
                    } else {
                        min = options + 1;
                    }
                }
                // This decrements options. A last probe that was too large left max one below it,
                // and in that case the output is re-encoded at max.
                if (max == --options) {
                    baos.reset();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, max, baos);
                }
                data = baos.toByteArray();
            } else {
                data = baos.toByteArray();
            }
        }
        // Only the bitmap decoded here is recycled, never the caller's.
        if (isRecycle && !bitmap.isRecycled())
            bitmap.recycle();
        return data;
    }

    /**
     * 构造一个用于请求的唯一标识
     *
     * @param type 分享的内容类型
     * @return 唯一标识
     */
    public static String buildTransactionId(String type) {
        // Produces, for example, "img" followed by the current millisecond count. A null type
        // gives the bare millisecond count.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) :
                type + System.currentTimeMillis();
    }

    //分享到QQ
    private void shareToQQ(final ShareInfo info) {
        // Both SDK objects are rebuilt on every QQ share from the application context.
        tencent = com.tencent.tauth.c.a("YOUR_QQ_APP_ID", activity.getApplicationContext());
        qqShare = new com.tencent.connect.c.b(activity.getApplicationContext(), tencent.b());
        final Bundle params = new Bundle();
        // Bundle keeps one value per key, so the string list put under "imageUrl" below replaces
        // the string put here.
        params.putInt("req_type", 1);
        params.putString("title", info.shareTitle);
        params.putString("summary", info.description);
        params.putString("imageUrl", info.description);
        params.putString("targetUrl", info.siteUrl);
        ArrayList<String> imageUrlList = new ArrayList<>();
        imageUrlList.add(info.description);
        params.putStringArrayList("imageUrl", imageUrlList);
        doQQShare(params);
    }

    //分享到微信
    private void shareToWeChat(ShareInfo info, int scene, boolean isWeibo) {
        // Creates and registers a new API object on every share and stores it in the static field.
        wxApi = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID");
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        if (isWeibo) {
            // When image mode has no bitmap, the failure goes through PayState, so the listener
            // still hears about it.
            if (info.logoBitmap == null) {
                shareState.setResult(PayState.PayResult.FAIL);
                return;
            }
            // 初始化一个WXImageObject对象
            WXImageObject imgObj = new WXImageObject(info.logoBitmap);
            // 构造一个WXMediaMessage对象
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = imgObj;
            // 设置缩略图
            imagePath = StoragePaths.getCameraDir(activity) + System.currentTimeMillis() + ".jpg";
            AppUtils.saveBitmap(imagePath, info.logoBitmap, 40);
            msg.thumbData = compressImage(imagePath, 32, true);

            // 构造一个请求
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransactionId("img");
            req.message = msg;
            // Scene 0 maps to Moments and any other value to a chat session.
            req.scene = (scene == 0) ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
            wxApi.sendReq(req);
        } else {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = info.siteUrl;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = info.shareTitle;
            msg.description = info.description;
            // Web-page mode writes its thumbnail under the image directory, not the camera
            // directory.
            imagePath = StoragePaths.getImageDir(activity) + System.currentTimeMillis() + ".jpg";
            AppUtils.saveBitmap(imagePath, info.logoBitmap, 40);
            msg.thumbData = compressImage(imagePath, 32, true);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransactionId("webpage");
            req.message = msg;
            req.scene = (scene == 0) ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
            wxApi.sendReq(req);
        }
    }

    //分享到微博
    private void shareToWeibo(ShareInfo info, boolean isWeibo) {
        weiboShareHandler = new WbShareHandler(activity);
        weiboShareHandler.registerApp();
        ssoHandler = new SsoHandler(activity);
        // The authorization callbacks only show toasts. The message is built and sent straight
        // after authorize returns, without depending on any of these callbacks.
        ssoHandler.authorize(new WbAuthListener() {
            @Override
            public void onSuccess(Oauth2AccessToken oauth2AccessToken) {
                ToastUtil.showToastMessage("授权成功");
            }

            @Override
            public void cancel() {
                ToastUtil.showToastMessage("授权中止");
            }

            @Override
            public void onFailure(WbConnectErrorMessage wbConnectErrorMessage) {
                ToastUtil.showToastMessage("授权失败");
            }
        });
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        if (isWeibo) {
            if (info.logoBitmap == null) {
                shareState.setResult(PayState.PayResult.FAIL);
                return;
            }
            // Image mode sends only the bitmap. Web-page mode sends title, description, thumbnail
            // and link.
            weiboMessage.imageObject = buildWeiboImage(info);
        } else {
            weiboMessage.mediaObject = buildWeiboWebpage(info);
        }
        weiboShareHandler.shareMessage(weiboMessage, false);
    }

    /**
     * Posts the share call as a Runnable through the object returned by com.tencent.open.d.i.a().
     * The three a overloads in the listener map results to PayState: the Object response becomes
     * SUCCESS, a d becomes FAIL, and the no-argument one becomes CANCEL.
     */
    private void doQQShare(final Bundle params) {
        com.tencent.open.d.i.a().post(new Runnable() {
            public void run() {
                qqShare.a(activity, params, new com.tencent.tauth.b() {
                    @Override
                    public void a(Object response) {
                        shareState.setResult(PayState.PayResult.SUCCESS);
                    }

                    @Override
                    public void a(d error) {
                        shareState.setResult(PayState.PayResult.FAIL);
                    }

                    @Override
                    public void a() {
                        shareState.setResult(PayState.PayResult.CANCEL);
                    }
                });
            }
        });
    }

    private ImageObject buildWeiboImage(ShareInfo info) {
        ImageObject imageObject = new ImageObject();
        imageObject.setImageObject(info.logoBitmap);
        return imageObject;
    }

    private WebpageObject buildWeiboWebpage(ShareInfo info) {
        WebpageObject mediaObject = new WebpageObject();
        // A fresh GUID is used each time the web-page object is built.
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = info.shareTitle;
        mediaObject.description = info.description;

        mediaObject.setThumbImage(info.logoBitmap);
        mediaObject.actionUrl = info.siteUrl;
        // The description is also used as the default post text.
        mediaObject.defaultText = info.description;
        return mediaObject;
    }

    @Override
    public void onWbShareSuccess() {
        // These three callbacks are reached through handleWeiboResult, which passes this instance
        // to the share handler.
        shareState.setResult(PayState.PayResult.SUCCESS);
    }

    @Override
    public void onWbShareCancel() {
        shareState.setResult(PayState.PayResult.CANCEL);
    }

    @Override
    public void onWbShareFail() {
        shareState.setResult(PayState.PayResult.FAIL);
    }

    @Override
    public void update(Observable o, Object arg) {
        if (o instanceof PayState) {
            PayState.PayResult payResult = ((PayState) o).getResult();
            switch (payResult) {
                case SUCCESS:
                    listener.onShowLoading();
                    break;
                case FAIL:
                    listener.onHideLoading();
                    break;
                case CANCEL:
                    listener.onError();
                    break;
            }
        }
    }

    /**
     * Must be called by the hosting activity with the intent it receives back from Weibo. Before
     * any Weibo share, or with a null intent, it does nothing.
     */
    public void handleWeiboResult(Intent intent) {
        if (weiboShareHandler != null && intent != null)
            weiboShareHandler.doResultIntent(intent, this);
    }

    /**
     * 绘制邀请码
     *
     * @param context    上下文
     * @param inviteCode 邀请码
     * @param bitmap     绘制所用的底图
     * @return 绘制后的图片
     */
    public Bitmap drawInvitationCode(Context context, String inviteCode, Bitmap bitmap) {
        // Draws on the given bitmap and returns that same object. Canvas requires a mutable
        // bitmap, and an immutable one throws IllegalStateException.
        int width = bitmap.getWidth();

        //实际邀请码宽度
        float realInvitationCodeWidth = width * 150.0F * inviteCode.length() / (375 * inviteCode.length());

        //初始邀请码的字体大小
        float originalCodeSize = realInvitationCodeWidth / inviteCode.length();

        //绘制邀请码字符串
        Paint paintCharacter = new Paint();
        paintCharacter.setColor(Color.parseColor("#E82522"));
        paintCharacter.setTextSize(originalCodeSize);
        paintCharacter.setAntiAlias(true);

        //字符串实际宽度
        float realTextWidth = StringUtil2.measureTextWidth(inviteCode, paintCharacter);

        //最终邀请码的字体大小
        float textSize = realInvitationCodeWidth / realTextWidth * originalCodeSize;
        paintCharacter.setTextSize(textSize);

        //绘制邀请码文字
        Paint paintWords = new Paint();
        paintWords.setColor(Color.parseColor("#945317"));
        paintWords.setTextSize(textSize * 7 / 12);
        paintWords.setAntiAlias(true);

        //测量邀请码字符串和提示语宽度
        int inviteCodeWidth = StringUtil2.measureTextWidth(inviteCode, paintCharacter);
        int wordsWidth = StringUtil2.measureTextWidth("邀请码：", paintWords);

        //测量邀请码字符串和提示语真实宽度
        int realWidth = inviteCodeWidth + wordsWidth;

        //计算文字的x轴坐标
        int startX = (width - realWidth) / 2;

        //计算字的y轴坐标
        int startY = bitmap.getHeight() * 187 / 600;

        //计算邀请码字符串基线坐标
        int fontCharacterBase = (int) (startY + StringUtil2.getFontAscent(paintCharacter));

        //计算提示语基线坐标
        int fontWordsBase = (int) (startY + StringUtil2.getFontAscent(paintWords) + (StringUtil2.getFontHeightInt(paintCharacter)
                - StringUtil2.getFontHeightInt(paintWords)) / 2.0F);

        Canvas onDrawWord = new Canvas(bitmap);
        onDrawWord.drawText("邀请码：", startX, fontWordsBase, paintWords);
        onDrawWord.drawText(inviteCode, startX + wordsWidth, fontCharacterBase, paintCharacter);

        return bitmap;
    }
}
