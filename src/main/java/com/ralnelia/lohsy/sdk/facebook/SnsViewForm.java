/*
 * Shows a dialog with one tab per activity type (share, invite, like or the synced activity),
 * fills each tab from actData, the activity data by type, and shows an ad image in its footer.
 * show builds the layout through initUI, which starts the ad load and the activity data request;
 * tab clicks, the ad button and the per-tab buttons reach back into the form through
 * FormClickListener. The lists fbTab, fbTabLine and contentTab run in parallel by tab index,
 * matching tableTypes, and addContent and changeLikeNum depend on that order. Share and invite
 * results arrive through the ShareListener methods and are reported to the server with their own
 * requests.
 */
package com.ralnelia.lohsy.sdk.facebook;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.ralnelia.lohsy.sdk.MOWebLoaderActivity;
import com.ralnelia.lohsy.sdk.PTConstants;
import com.ralnelia.lohsy.sdk.PTController;
import com.ralnelia.lohsy.sdk.PTGameUser;
import com.ralnelia.lohsy.sdk.PTLog;
import com.ralnelia.lohsy.sdk.PTUser;
import com.ralnelia.lohsy.sdk.R;
import com.ralnelia.lohsy.sdk.ResourceManager;
import com.ralnelia.lohsy.sdk.SdkUtil;
import com.ralnelia.lohsy.ljsomsh.ad.AdInfo;
import com.ralnelia.lohsy.ljsomsh.ui.BaseDialog;
import com.ralnelia.lohsy.ljsomsh.ui.PTActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SnsViewForm extends BaseDialog
        implements PTConstants, ResourceManager.AdInfoListener, ResourceManager.DownloadListener, ShareListener {
  public static final String AD_NAME = "fbshare";
  public static final String TAG = "SnsView";

  /**
   * Keys of the constructor's data map; ARG_ASHARE must map to a Share, since the constructor sets
   * this form as its listener.
   */
  public static final String ARG_ASHARE = "arg.sns.share";
  public static final String ARG_AUSER = "arg.sns.user";
  public static final String ARG_AGAMEUSER = "arg.sns.gameuser";

  private Context mContext;
  private View mSnsView;
  private DisplayMetrics metrics;
  private RelativeLayout mDesView;

  PTActivity mActivity;
  Share mShare;
  PTUser mUser;
  PTGameUser mGameUser;

  //UI
  private String activity_like_type_str = "like";
  private String activity_share_type_str = "share";
  private String activity_invite_type_str = "invite";
  private String activity_mode1_type_str = "model1";

  private ImageView fbClose;
  private RelativeLayout fbMainContent;
  private RelativeLayout contentLayout;
  private RelativeLayout footerLayout;
  /**
   * fbTab, fbTabLine and contentTab hold one entry per tableTypes entry, at the same index; initUI
   * fills contentTab with nulls that addContent replaces.
   */
  List<Button> fbTab = new ArrayList<Button>();

  List<String> fbTabIcon = new ArrayList<String>();
  List<View> fbTabLine = new ArrayList<View>();
  ImageView ivIcon;
  /**
   * Tab types from the "mosdk_facebook_tabs" setting, in tab order; getIndex searches it.
   */
  String[] tableTypes = null;
  List<ScrollView> contentTab = new ArrayList<ScrollView>();

  List<RelativeLayout> likeDataTab = new ArrayList<RelativeLayout>();
  List<String> likeNumTab = new ArrayList<String>();
  List<String> tableTitles = new ArrayList<String>();

  int fblikeOpen;
  /**
   * mLikeCount and mIsObjectLiked mirror the latest like data; doLike sends the opposite of
   * mIsObjectLiked.
   */
  int mLikeCount;
  private boolean mIsObjectLiked;

  private int mInviteNum;
  private int mInviteMax;

  //for activity data
  HashMap<String, ActivityData> actData = new HashMap<String, ActivityData>();

  ImageButton adButton;


  private AdInfo info;
  private File file;
  private ImageView scrollArrowImg;
  /**
   * Seen-tab bits stored under "caltanix_facebook_red": 1 share, 2 invite, 4 like; read back in
   * initUI so bits from earlier showings stay set.
   */
  private int redVal;

  public SnsViewForm(PTActivity activity, HashMap<String, Object> data) {
    super(activity, R.style.CustomDialog);
    metrics = activity.getResources().getDisplayMetrics();
    mActivity = activity;
    mContext = getContext();
    mShare = (Share) data.get(ARG_ASHARE);
    mUser = (PTUser) data.get(ARG_AUSER);
    mGameUser = (PTGameUser) data.get(ARG_AGAMEUSER);

    // The form receives share and invite outcomes through its ShareListener methods.
    mShare.setListener(this);
  }

  @Override
  public void onStop() {
    super.onStop();
    ResourceManager rm = PTController.instance().getTransfer();
    // The image download is keyed by the ad's key, so it can be cancelled only once adInfo has
    // stored an ad.
    rm.cancelAdLoad(AD_NAME);
    if (info != null) {
      rm.cancelDownload(info.getKey());
    }
  }

  /** Share tab: the shares counted and the most that count. */
  private void createShare() {
    ActivityData data = getData(activity_share_type_str);
    // Example: total 2 and max 5 show "2 / 5"; with no share data both read 0.
    addContent(activity_share_type_str, data.getTotal() + " / " + data.getMaxCount());
  }

  /** Invite tab: the friends invited and the most that count. */
  private void createInvite() {
    ActivityData data = getData(activity_invite_type_str);
    mInviteNum = data.getTotal();
    mInviteMax = data.getMaxCount();
    addContent(activity_invite_type_str, mInviteNum + " / " + mInviteMax);
  }

  /** Like tab: the server's like count and whether this user likes. */
  private void createLike() {
    // The text starts empty because changeLikeNum, which needs the content just registered in
    // contentTab, fills it.
    addContent(activity_like_type_str, "");
    changeLikeNum();
  }

  private ActivityData getData(String type) {
    ActivityData data = actData.get(type);
    // A type the server did not send yields an empty ActivityData, so its tab shows zeros.
    return data == null ? new ActivityData() : data;
  }

  /**
   * One tab's content: its text (tag "type.num"), its action button (tag type) and the button
   * that shows its description (tag "des.type").
   */
  private void addContent(String type, String text) {
    // The buttons' tags drive FormClickListener, and the "type.num" tag lets changeLikeNum find
    // the text later.
    FormClickListener click = new FormClickListener(this, PTController.instance());
    LinearLayout box = new LinearLayout(mContext);
    box.setOrientation(LinearLayout.VERTICAL);
    TextView num = new TextView(mContext);
    num.setTag(type + ".num");
    num.setTextColor(Color.BLACK);
    num.setText(text);
    box.addView(num);
    Button action = new Button(mContext);
    action.setTag(type);
    action.setText(getTitle(type));
    action.setOnClickListener(click);
    box.addView(action);
    Button des = new Button(mContext);
    des.setTag("des." + type);
    des.setText(R.string.mosdk_facebook_str_des);
    des.setOnClickListener(click);
    box.addView(des);
    ScrollView content = new ScrollView(mContext);
    content.setId(getViewCustomId());
    content.addView(box);
    contentLayout.addView(content);
    // Replaces this tab's slot; initUI must have filled contentTab with placeholders first, or set
    // would throw. A type absent from tableTypes lands in slot 0.
    contentTab.set(getIndex(type), content);
  }

  /** Sends a like, or takes it back, and shows the like tab with the server's answer. */
  final void doLike() {
    LikeRequest req = new LikeRequest(this.mActivity);
    req.setListener(new ActivityDataCallback(this, getIndex(activity_like_type_str)));
    // The request carries the like tab's index, and the toggle relies on mIsObjectLiked from the
    // last changeLikeNum.
    req.sendLike(this.mUser.getID(), this.mGameUser, mIsObjectLiked ? 0 : 1);
  }

  private void showArrow() {
  }

  private void hideArrow() {
    if (scrollArrowImg != null) {
      scrollArrowImg.setVisibility(View.INVISIBLE);
    }
  }

  /**
   * Returns the first index whose type equals str, or 0 when none does, so an unknown or null type
   * selects the first tab; e.g. with "invite,like", "share" gives 0 and "like" gives 1.
   */
  private int getIndex(String str) {
    int index = 0;
    for (int i = 0; i < this.tableTypes.length; i++) {
      if (this.tableTypes[i].equals(str)) {
        index = i;
        break;
      }
    }

    return index;
  }

  /** The tab's title from the synced settings. */
  private String getTitle(String str) {
    PTController controller = PTController.instance();
    if (activity_mode1_type_str.equals(str)) {
      return controller.getValue("mosdk_fw_ca_title");
    }
    return controller.getValue("mosdk_facebook_txt_" + str);
  }

  private int getViewCustomId() {
    // From API 18 on the platform generates the id; older versions take one from SdkUtil.nextId.
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
      return View.generateViewId();
    } else {
      return SdkUtil.nextId();
    }
  }

  /**
   * 다운로드가 완료되면 전달
   **/
  @Override
  public void downloaded(Context ctx, String filename, File f, String url) {
    if (f == null) {
      return;
    }

    String imageUrl = this.info.getImageUrl();
    PTLog.info("FBShare.downloaded: " + imageUrl);
    // A download for a URL other than the current ad's image is stale: its file is deleted and not
    // shown. this.info must be set here, which adInfo does before it starts the download.
    if (url != null && !url.equals(imageUrl)) {
      PTLog.info("FBShare.rm: " + url);
      f.delete();
      return;
    }

    this.file = f;

    flushImage();
  }

  private void flushImage() {
    // Shows the image only once both the file and the ad button exist; a file that does not decode
    // leaves the button and its icon as they were.
    if (this.file == null) return;
    ImageButton btnImg = adButton;
    if (btnImg == null) return;
    Bitmap b = BitmapFactory.decodeFile(file.getAbsolutePath());
    if (b == null) {
      // is not valid image data. (maybe occurs fail downloaded)
      return;
    }
    btnImg.setImageBitmap(b);
    // The placeholder icon hides only after a bitmap is in place.
    ivIcon.setVisibility(View.INVISIBLE);
  }

  public void onAdPressed() {
    // Without an ad, or with a null or empty link, the click does nothing.
    if (this.info == null) {
      PTLog.info("SnsV: Invalid the Ad Info!");
      return;
    }
    String url = this.info.getLinkUrl();
    if (url == null || url.isEmpty()) return;

    Activity ctx = getActivity();
    SdkUtil.openUrl(ctx, url);
  }

  /**
   * Builds the frame and a tab per type of the "mosdk_facebook_tabs" setting (share, invite and
   * like when unset), then asks for the ad and for the activity data; the tab of the
   * "mosdk_facebook_tab" setting shows when the data arrives.
   */
  @SuppressLint("ResourceAsColor")
  public void initUI() {
    setContentView(R.layout.mosdk_facebook_snsview);
    PTController controller = PTController.instance();
    FormClickListener click = new FormClickListener(this, controller);
    fbMainContent = findViewById(R.id.mosdk_sns_main);
    contentLayout = findViewById(R.id.mosdk_sns_content);
    footerLayout = findViewById(R.id.mosdk_sns_footer);
    fbClose = findViewById(R.id.mosdk_sns_close);
    adButton = findViewById(R.id.mosdk_sns_ad);
    ivIcon = findViewById(R.id.mosdk_sns_ad_icon);
    fbClose.setOnClickListener(click);
    adButton.setOnClickListener(click);

    String types = controller.getValue("mosdk_facebook_tabs");
    // An unset or empty setting gives the three default tabs; e.g. "like,model1" makes two tabs in
    // that order. Types are not trimmed, so spaces around commas would not match any known type.
    tableTypes = (types == null || types.isEmpty() ? "share,invite,like" : types).split(",");
    LinearLayout tabs = findViewById(R.id.mosdk_sns_tabs);
    // The lists are cleared because show calls initUI on each showing, and each tab adds one entry
    // to all three.
    fbTab.clear();
    fbTabLine.clear();
    contentTab.clear();
    for (String type : tableTypes) {
      LinearLayout tab = new LinearLayout(mContext);
      tab.setOrientation(LinearLayout.VERTICAL);
      Button button = new Button(mContext);
      button.setText(getTitle(type));
      button.setOnClickListener(click);
      tab.addView(button);
      View line = new View(mContext);
      // Each tab has an underline, 3 dp high, that changeTab shows only under the selected tab.
      line.setBackgroundColor(0xFF3B5998);
      tab.addView(line, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, SdkUtil.dpToPx(mContext, 3)));
      tabs.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
      fbTab.add(button);
      fbTabLine.add(line);
      contentTab.add(null);
    }

    // Bits seen in earlier showings are kept, since changeTab ORs into this value.
    redVal = Prefs.getInt(mActivity, "caltanix_facebook_red");
    controller.getTransfer().loadAd(mActivity, AD_NAME, this);
    // The setting names the first tab by type; a missing or unknown type falls to index 0 through
    // getIndex.
    requestActivityData(getIndex(controller.getValue("mosdk_facebook_tab")));
  }

  /** The activity tab: the description of the synced activity and the button to its link. */
  private void createModel1() {
    addContent(activity_mode1_type_str, PTController.instance().getValue("mosdk_fw_ca_activity_description"));
  }

  /**
   * The ad for the footer button: without one the footer hides, otherwise its image downloads.
   */
  @Override
  public void adInfo(Activity activity, AdInfo info) {
    this.info = info;
    // info is stored even when null, so onAdPressed then ignores clicks; without an image URL the
    // whole footer hides.
    if (info == null || info.getImageUrl().isEmpty()) {
      footerLayout.setVisibility(View.GONE);
      return;
    }
    // The image arrives in downloaded.
    PTController.instance().getTransfer().download(mContext, info.getImageUrl(), this);
  }

  @Override
  public void show() {
    super.show();
    // The layout is built after the dialog is shown, on every call.
    initUI();
  }

  @Override
  public void onBackPressed() {
    this.close();
  }

  public void close() {
    // Back presses end here too, as does a click on a view tagged "close".
    this.getActivity().dismiss();
  }

  /**
   * Marks tab pos and builds its content anew from the activity data; seeing the share, invite
   * and like tabs sets bits 1, 2 and 4 of the stored red-dot value.
   */
  final void changeTab(int pos) {
    for (int i = 0; i < fbTab.size(); i++) {
      fbTab.get(i).setSelected(i == pos);
      fbTabLine.get(i).setVisibility(i == pos ? View.VISIBLE : View.INVISIBLE);
    }
    // The tab's old content is removed and built anew, so switching tabs always shows the current
    // actData.
    ScrollView old = contentTab.get(pos);
    if (old != null) {
      contentLayout.removeView(old);
    }
    String type = tableTypes[pos];
    int seen = 0;
    if (activity_share_type_str.equals(type)) {
      createShare();
      seen = 1;
    } else if (activity_invite_type_str.equals(type)) {
      createInvite();
      seen = 2;
    } else if (activity_like_type_str.equals(type)) {
      createLike();
      seen = 4;
    } else if (activity_mode1_type_str.equals(type)) {
      // The activity tab sets no bit.
      createModel1();
    }
    // The new content is a fresh, visible view; every other tab's content is hidden, not removed.
    hideContent(pos);
    redVal |= seen;
    // Written on each change, even when the bit was already set.
    Prefs.putInt(mActivity, "caltanix_facebook_red", redVal);
  }

  /** Lays the text over the form; a click on it closes it. */
  final void showDes(String str) {
    // Only one description overlay exists at a time.
    closeDes();
    mDesView = new RelativeLayout(mContext);
    mDesView.setBackgroundColor(0xEE202020);
    // The tag makes a click on the overlay reach closeDes through FormClickListener.
    mDesView.setTag("des.close");
    mDesView.setOnClickListener(new FormClickListener(this, PTController.instance()));
    mDesView.addView(createExplanation(str));
    fbMainContent.addView(mDesView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
  }

  final void closeDes() {
    if (this.mDesView != null) {
      this.fbMainContent.removeView(this.mDesView);
      this.mDesView = null;
    }
  }

  private TextView createExplanation(String str) {
    TextView text = new TextView(mContext);
    int pad = SdkUtil.dpToPx(mContext, 16);
    text.setPadding(pad, pad, pad, pad);
    text.setTextColor(Color.WHITE);
    text.setText(str);
    return text;
  }

  private void hideContent(int showIndex) {
    for (int i = 0; i < this.contentTab.size(); i++) {
      if (i != showIndex) {
        ScrollView content = this.contentTab.get(i);
        if (content != null) {
          PTLog.info("hideContent=======================" + i);
          content.setVisibility(View.INVISIBLE);
        }
      }
    }
  }

  /** Shows the like count and the user's like from the like data. */
  private void changeLikeNum() {
    ActivityData data = getData(activity_like_type_str);
    mLikeCount = data.getTotal();
    // Only a selected value of exactly 1 counts as liked.
    mIsObjectLiked = data.getSelected() == 1;
    // The like tab's content must already be in contentTab, which createLike ensures by calling
    // addContent first; the button tagged "like" is drawn selected when liked.
    ScrollView content = contentTab.get(getIndex(activity_like_type_str));
    ((TextView) content.findViewWithTag(activity_like_type_str + ".num")).setText(String.valueOf(mLikeCount));
    content.findViewWithTag(activity_like_type_str).setSelected(mIsObjectLiked);
  }

  final void openWebWithUrl(String url) {
    Intent intent = new Intent(this.mActivity.getApplicationContext(), MOWebLoaderActivity.class);
    Bundle b = new Bundle();
    // The URL goes to the web activity under the "urlforload" extra.
    b.putString("urlforload", url);

    intent.putExtras(b);
    this.mActivity.startActivity(intent);
  }

  final void doInvite() {
    Plugin plugin = Plugin.getInstance();
    Bundle params = new Bundle();
    params.putString("invite_msg", plugin.getInviteMsg());
    mShare.invite(this.mActivity, params);
  }

  private void requestActivityData(int showIndex) {
    ActivityRequest actReq = new ActivityRequest(this.mActivity);
    actReq.setListener(new ActivityDataCallback(this, showIndex));
    String userId = this.mUser.getID();
    // The answer reaches ActivityDataCallback along with the index of the tab to show.
    actReq.requestData(userId, this.mGameUser);
  }

  /**
   * share success callback
   **/
  @Override
  public void onShareSuccess() {
    // The success text is not shown here but handed to ShareSuccessCallback along with the server
    // report.
    String successNo = PTController.instance().getValue("mosdk_facebook_txt_success");
    //send share success to server
    ShareRequest req = new ShareRequest(this.mActivity);
    req.setListener(new ShareSuccessCallback(this, successNo));
    String userId = this.mUser.getID();
    req.requestData(userId, this.mGameUser);
  }

  /**
   * share failed callback
   **/
  @Override
  public void onShareError() {
    String errstr = PTController.instance().getValue("mosdk_facebook_txt_error");
    // The error text is formatted with an empty argument, while onInviteError passes the
    // exception's text.
    SdkUtil.showInfoMessage(this.mActivity, String.format(errstr, ""));
  }

  /**
   * share cancelled callback
   **/
  @Override
  public void onShareCancel() {
    String cancelstr = PTController.instance().getValue("mosdk_facebook_txt_cancel");
    SdkUtil.showInfoMessage(this.mActivity, cancelstr);
  }

  /**
   * invite success callback
   **/
  @Override
  public void onInviteSuccess(List<String> args) {
    PTLog.info("onInviteSuccess  - args.==================");

    String message = PTController.instance().getValue("mosdk_facebook_txt_success");
    // Success is shown before the server has recorded the invites; args, the invited ids, go to
    // the server joined by commas.
    SdkUtil.showInfoMessage(this.mActivity, message);

    InviteRequest req = new InviteRequest(this.mActivity);
    req.setListener(new InviteSuccessCallback(this));
    String userId = this.mUser.getID();
    req.sendInvite(userId, this.mGameUser, args);
  }

  /**
   * invite failed callback
   **/
  @Override
  public void onInviteError(FacebookException error) {
    String errstr = PTController.instance().getValue("mosdk_facebook_txt_error");
    SdkUtil.showInfoMessage(this.mActivity, String.format(errstr, error.toString()));
  }

  /**
   * invite cancelled callback
   **/
  @Override
  public void onInviteCancel() {
    String cancelstr = PTController.instance().getValue("mosdk_facebook_txt_cancel");
    SdkUtil.showInfoMessage(this.mActivity, cancelstr);
  }
}
