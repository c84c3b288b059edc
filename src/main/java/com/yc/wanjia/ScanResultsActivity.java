/*
 * Shows the member found by a scan and lets the logged-in user follow them. onCreate reads the
 * "memberid" extra and calls queryInfo, which posts the token, the scanned id and the user's own
 * id. From the JSON reply it fills memberId, nickname and authorize, then sets the name and the
 * follow button. A click on the follow button calls addFriend only when authorize is not 1,
 * sending memberId as relationshipId. Three AsyncTask classes hold a second path that gates on
 * login, bound device and network, recording the failing check in webStatus. They share authorize,
 * mFuserkey and webStatus with the activity.
 */
package com.yc.wanjia;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.yc.wanjia.Friends.FriendsBaseInfo;
import com.yc.wanjia.Friends.FriendsHttpPostUtils;
import com.yc.wanjia.customview.CircleImageView;
import com.yc.wanjia.utils.HttpCallBack;
import com.yc.wanjia.utils.NetworkUtils;
import com.yc.wanjia.utils.OkHttp;
import com.yc.wanjia.utils.SPUtil;
import com.yc.wanjia.web.WebUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

public class ScanResultsActivity extends BaseActivity implements View.OnClickListener {
    private final String TAG = "ScanResultsActivity";

    private Context mContext;

    private ImageView back;
    private CircleImageView head_portrait;
    private TextView nick_name;
    private Button followBtn;

    /**
     * Set only in aysncTaskGetFriendsBaseInfo.onPostExecute, to the key that task queried.
     */
    private String mFuserkey = "";
    // 1: not logged in, 2: no bound device, 3: no network
    int webStatus = 0;
    /**
     * 1 means the scanned member is already followed. It is written by queryInfo's reply and by
     * the info task's follow value, and onClick branches on it.
     */
    private int authorize = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_results);
        // The application context is used for toasts and resources, so these calls do not hold a
        // reference to this activity.
        mContext = getApplicationContext();
        back = findViewById(R.id.back);
        back.setOnClickListener(this);

        head_portrait = findViewById(R.id.head_portrait);
        nick_name = findViewById(R.id.nick_name);

        followBtn = findViewById(R.id.follow);
        followBtn.setOnClickListener(this);

        Intent intent = getIntent();
        // May be null if the extra is absent; it is concatenated as-is into the query string.
        String content = intent.getStringExtra("memberid");
        Log.d(TAG, "扫描结果 content ="+content);

        queryInfo(content);
    }
    /**
     * 查询当前成员是否已关注
     */
    String memberId;
    /**
     * memberId and nickname stay null until queryInfo parses a reply; addFriend sends memberId as
     * relationshipId.
     */
    String nickname;
    private void queryInfo(String memberid) {
        SPUtil spUtil = SPUtil.getInstance();
        spUtil.getPersonTelephone();
        // The token, relationshipId and memId all travel as URL query parameters of the POST.
        OkHttp.post(OkHttp.memberURL+"?token="+SPUtil.getInstance().getMemberToken()+"&relationshipId="+memberid+"&memId="+SPUtil.getInstance().getMemberId()).buildByJson(new HttpCallBack<Object>() {
            @Override
            public void success(Object data) {
                String response = data.toString();
                try {
                    // getString and getInt throw if a key is missing. Example: a reply with "id"
                    // and "name" but no "authorize" sets memberId and nickname, then jumps to the
                    // catch, leaving authorize, the button and the name view unchanged.
                    JSONObject reply = new JSONObject(response);
                       memberId = reply.getString("id");
                       nickname = reply.getString("name");
                       authorize =  reply.getInt("authorize");
                    // Only 1 disables the button; any other value, such as 0, shows the follow
                    // text and enables it.
                    if(authorize == 1){
                        followBtn.setText("已关注");
                        followBtn.setEnabled(false);
                    }else{
                        followBtn.setText("关注");
                        followBtn.setEnabled(true);
                    }
                  nick_name.setText(nickname);

                } catch (Exception e) {
                    // Any parse failure, including a non-JSON reply, shows this single generic
                    // message.
                    Toast.makeText(getApplicationContext(), "登录异常", Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void error(String err) {
                Toast.makeText(getApplicationContext(), err, Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * 添加关联关系（根据扫描结果的memberID和当前登录的Id加关联关系）
     */
    private void addFriend() {
        SPUtil spUtil = SPUtil.getInstance();
        String memId = spUtil.getMemberId();
        // memberId is filled by a successful queryInfo response, which is also what enables the
        // follow button (disabled in the layout until then).
        String relationshipId = memberId;
        // The token goes in the URL, while the member ids and the relationship label are added as
        // body fields.
        OkHttp okHttp = OkHttp.post(OkHttp.relativesOrFriendsURL+"?token="+SPUtil.getInstance().getMemberToken());
        okHttp.add("memId",memId);
        okHttp.add("relationship","亲属关系");
        okHttp.add("relationshipId",relationshipId);
        okHttp.buildByJson(new HttpCallBack<Object>() {
            @Override
            public void success(Object data){
                data.toString();
                // Only the exact string "true" counts as success; any other reply gets the same
                // message as a failed parse in queryInfo.
                if("true".equals(data)){
                    Toast.makeText(getApplicationContext(), "添加成功", Toast.LENGTH_SHORT).show();
                    // Opens the friends list without finishing this screen, so Back returns here.
                    Intent intent = new Intent(ScanResultsActivity.this,FriendsActivity.class);
                    startActivity(intent);
                }else{
                    Toast.makeText(getApplicationContext(), "登录异常", Toast.LENGTH_SHORT).show();
                 }
            }
            @Override
            public void error(String err){
                Toast.makeText(getApplicationContext(), err, Toast.LENGTH_SHORT).show();
            }
        });
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back :
               finish();
                break;
            case R. id.follow:
                // When already followed, a click only writes a log line; no request is sent.
                if (authorize == 1){
                    WebUtil.printLog("已关注，则调用取消关注接口");
                }else{
                    addFriend();
                }
                break;
        }
    }

    /**
     * Blocking fetch that opens an HTTP connection and decodes the whole response stream into a
     * Bitmap. It must run off the main thread, as Android rejects network I/O there; it is called
     * from doInBackground. An IOException is printed and the method returns null.
     */
    public Bitmap returnBitMap(String url ) {
        URL myFileUrl = null;
        Bitmap bitmap = null;

        try {
            myFileUrl = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        try {

            HttpURLConnection conn = (HttpURLConnection) myFileUrl
                    .openConnection();

            conn.setDoInput(true);

            conn.connect();

            InputStream is = conn.getInputStream();

            // decodeStream returns null when the bytes are not a decodable image, so callers must
            // handle a null result.
            bitmap = BitmapFactory.decodeStream(is);

            is.close();

        } catch (IOException e) {

            e.printStackTrace();

        }

        return bitmap;

    }

    /**
     * Downloads the head portrait in the background. With no network it sets webStatus to 3 and
     * returns null, and the image view keeps its current picture.
     */
    private class aysncTaskLoadHeadPortrait extends AsyncTask<String, Integer, Bitmap> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(String... photoUrl) {

            Bitmap bitmap = null;
            long startTime = System.currentTimeMillis();
            WebUtil.printLog("doInBackground =" + photoUrl[0]);
            boolean isNetwork = NetworkUtils.getInstance(getApplicationContext()).isNetworkAvailable();
            if (isNetwork) {
                String url = photoUrl[0];
                bitmap = returnBitMap(url);
            }else{
                webStatus = 3;
            }
            long timeConsuming = System.currentTimeMillis() - startTime;

            WebUtil.printLog(" 耗时" + timeConsuming + " 豪秒");

            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            WebUtil.printLog( " aysncTaskCancelFriends webStatus =" + webStatus + ",bitmap =" + bitmap);
            // The bitmap is applied only when non-null, so a failed download leaves the previous
            // picture in place.
            if (bitmap != null) {
                head_portrait.setImageBitmap(bitmap);
            }

        }
    }

    /**
     * Fetches a member's base info by key after checking login, then a bound device (status 1),
     * then the network. The first failing check sets webStatus to 1, 2 or 3 and the task returns
     * null.
     */
    private class aysncTaskGetFriendsBaseInfo extends AsyncTask<String, Integer, FriendsBaseInfo> {
        String fuserkey = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected FriendsBaseInfo doInBackground(String... mFuserkey) {
            FriendsBaseInfo allInfo = null;
            // Cleared first because webStatus is shared with the other tasks, so a code left by an
            // earlier run cannot be mistaken for this one.
            webStatus = 0;
            long startTime = System.currentTimeMillis();
            boolean isLogin = SPUtil.getInstance().isLogin();
            if (isLogin) {
                boolean isBind = SPUtil.getInstance().getBindDeviceStatus() == 1;
                if (isBind) {
                    boolean isNetwork = NetworkUtils.getInstance(mContext).isNetworkAvailable();
                    if (isNetwork) {
                        // The key is kept in the task's field so onPostExecute can copy it to the
                        // activity after a good reply.
                        fuserkey = mFuserkey[0];
                        WebUtil.printLog("doInBackground 获取用户信息 fuserkey =" + fuserkey);
                        allInfo = FriendsHttpPostUtils.getInstance(mContext).friendBaseInfo(fuserkey);
                    } else {
                        webStatus = 3;
                    }
                } else {
                    webStatus = 2;
                }
            } else {
                webStatus = 1;
            }

            long timeConsuming = System.currentTimeMillis() - startTime;
            WebUtil.printLog(" 耗时" + timeConsuming + " 豪秒");

            return allInfo;
        }

        @Override
        protected void onPostExecute(FriendsBaseInfo friendsBaseInfo) {
            super.onPostExecute(friendsBaseInfo);
            WebUtil.printLog( " webStatus =" + webStatus + ",friendsBaseInfo =" + friendsBaseInfo);
            if (friendsBaseInfo != null) {
                WebUtil.printLog( " flag =" + friendsBaseInfo.getFlag() + ",headUrl =" + friendsBaseInfo.getHeadUrl() + ",nick =" + friendsBaseInfo.getNick() + ",follow =" + friendsBaseInfo.getFollow());
                // A flag above 0 marks a found member; only then are the portrait task, the name
                // and the button updated.
                boolean flag = friendsBaseInfo.getFlag() > 0;
                if (flag) {
                    aysncTaskLoadHeadPortrait aysncTaskLoadHeadPortraitdemo = new aysncTaskLoadHeadPortrait();
                    aysncTaskLoadHeadPortraitdemo.execute(friendsBaseInfo.getHeadUrl());
                    int follow = friendsBaseInfo.getFollow();
                    nick_name.setText("" + friendsBaseInfo.getNick());
                    // follow 1 shows the following text and blocks clicks, 0 shows the follow text
                    // and allows them, and any other value hides the button.
                    if (follow == 1) {
                        followBtn.setClickable(false);
                        followBtn.setVisibility(View.VISIBLE);
                        followBtn.setText(mContext.getResources().getString(R.string.following));
                    } else if (follow == 0) {
                        followBtn.setClickable(true);
                        followBtn.setVisibility(View.VISIBLE);
                        followBtn.setText(mContext.getResources().getString(R.string.follow));
                    } else {
                        followBtn.setClickable(false);
                        followBtn.setVisibility(View.INVISIBLE);
                    }
                    // Copying the key and follow state into the activity lets onClick see the new
                    // authorize value.
                    ScanResultsActivity.this.mFuserkey = fuserkey;
                    authorize = follow;
                    WebUtil.printLog( "获取到用户信息，followBtn可以点击 mFuserkey = " + ScanResultsActivity.this.mFuserkey + ",authorize =" + authorize);
                } else {
                    WebUtil.printLog( "获取不到用户信息，followBtn不可以点击 mFuserkey = " + ScanResultsActivity.this.mFuserkey);
                    followBtn.setVisibility(View.INVISIBLE);
                    followBtn.setClickable(false);
                }
            } else {
                WebUtil.printLog( "获取不到用户信息，followBtn不可以点击 mFuserkey = " + ScanResultsActivity.this.mFuserkey);
                // A null result only blocks clicks; unlike the flag-0 branch, the button's
                // visibility is left as it was.
                followBtn.setClickable(false);
            }

        }
    }

    /**
     * Sends a follow request by key behind the same login, bound device and network checks. It
     * returns 0 when any check fails, otherwise the value from becomeFriends.
     */
    private class aysncTaskBecomeFriends extends AsyncTask<String, Integer, Integer> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(String... mFuserkey) {
            Integer flag = 0;
            webStatus = 0;
            long startTime = System.currentTimeMillis();
            boolean isLogin = SPUtil.getInstance().isLogin();
            if (isLogin) {
                boolean isBind = SPUtil.getInstance().getBindDeviceStatus() == 1;
                if (isBind) {
                    boolean isNetwork = NetworkUtils.getInstance(mContext).isNetworkAvailable();
                    if (isNetwork) {
                        String fuserkey = mFuserkey[0];
                        WebUtil.printLog( "添加好友 doInBackground  fuserkey =" + fuserkey);
                        flag = FriendsHttpPostUtils.getInstance(mContext).becomeFriends(fuserkey);
                    } else {
                        webStatus = 3;
                    }
                } else {
                    webStatus = 2;
                }
            } else {
                webStatus = 1;
            }

            long timeConsuming = System.currentTimeMillis() - startTime;
            WebUtil.printLog(" 耗时" + timeConsuming + " 豪秒");

            return flag;
        }

        @Override
        protected void onPostExecute(Integer flag) {
            super.onPostExecute(flag);
            WebUtil.printLog( " aysncTaskBecomeFriends webStatus =" + webStatus + ",flag =" + flag);
            // Any positive flag shows the verified_sent text; 0 or below restores the follow text,
            // so the button can be tried again.
            if (flag > 0) {
                WebUtil.printLog( "添加关注成功");
                followBtn.setText(mContext.getResources().getString(R.string.verified_sent));
            } else {
                WebUtil.printLog( "添加关注失败");
                followBtn.setText(mContext.getResources().getString(R.string.follow));
            }

        }
    }




}
