/*
 * Displays the signed-in user's profile and lets the user edit it and save it to the server.
 * onCreate wires the views, then fills them from UserUtils.getUser. The title bar's right text
 * toggles between view and edit modes, which locks or unlocks the nickname, email and avatar
 * controls. Picking an avatar goes through PhotoWallActivity, whose returned path is kept in
 * imagePath and previewed. Saving gathers the fields, Base64-encodes that image if present, and
 * updateUserInfo posts them, caching the returned profile and closing the screen on a 200 status.
 */
package com.lorbeza.com.cn.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.gson.Gson;
import com.lorbeza.com.cn.AppConfig;
import com.lorbeza.com.cn.R;
import com.lorbeza.com.cn.entity.ResponseObject;
import com.lorbeza.com.cn.entity.UserUpdateRequestBody;
import com.lorbeza.com.cn.entity.UsersVO;
import com.lorbeza.com.cn.request.ApiClient;
import com.lorbeza.com.cn.util.FileUploader;
import com.lorbeza.com.cn.util.SpUtils;
import com.lorbeza.com.cn.util.ToastUtils;
import com.lorbeza.com.cn.util.UserUtils;
import com.lorbeza.com.cn.view.TitleBar;

import java.io.File;

import org.json.JSONException;

public class UserdetailActivity extends BasicActivity {

    private static final String TAG = UserdetailActivity.class.getSimpleName();
    private TitleBar titleBar;
    private ImageView headImage;
    private EditText nicknameEdit;
    private TextView mobileText;
    private EditText emailEdit;
    private TextView saveText;
    private UsersVO user;
    private RelativeLayout headLayout;
    private String imagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_detail);
        setStatusBarColor(this, R.color.gray);
        titleBar = findViewById(R.id.user_detail_back);
        nicknameEdit = findViewById(R.id.tv_nickname);
        mobileText = findViewById(R.id.tv_mobile);
        emailEdit = findViewById(R.id.tv_email);
        headImage = findViewById(R.id.iv_head_img);
        headLayout = findViewById(R.id.rl_head_img);
        saveText = findViewById(R.id.tv_save);
        // The fields and the avatar row start locked and become editable only through the edit
        // toggle on the title bar.
        nicknameEdit.setEnabled(false);
        emailEdit.setEnabled(false);
        headLayout.setEnabled(false);
        headLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserdetailActivity.this, PhotoWallActivity.class);
                // Request code 1 is passed, but onActivityResult does not check it and treats any
                // OK result as an avatar pick.
                startActivityForResult(intent, 1);
            }
        });
        titleBar.setTitle(getResources().getString(R.string.user_card));
        titleBar.setRightText(getResources().getString(R.string.editor));
        titleBar.setLeftIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserdetailActivity.this.finish();
            }
        });
        titleBar.setRightIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current right-hand label holds the mode: the edit label means view mode, so
                // a tap enters edit mode and relabels the button to cancel. Leaving edit mode only
                // disables the controls; typed text and a picked imagePath stay as they are and
                // are sent on a later save.
                if (titleBar.getRightText().equals(getResources().getString(R.string.editor))) {
                    titleBar.setRightText(getResources().getString(R.string.cancel));
                    saveText.setEnabled(true);
                    emailEdit.setEnabled(true);
                    nicknameEdit.setEnabled(true);
                    headLayout.setEnabled(true);
                } else {
                    titleBar.setRightText(getResources().getString(R.string.editor));
                    saveText.setEnabled(false);
                    emailEdit.setEnabled(false);
                    nicknameEdit.setEnabled(false);
                    headLayout.setEnabled(false);
                }
            }
        });
        saveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UsersVO usersVO = new UsersVO();
                // The avatar is sent only when a photo was picked this session and its file still
                // exists; otherwise headPortrait is left unset on the new object.
                if(!TextUtils.isEmpty(imagePath))
                    if(new File(imagePath).exists())
                    {
                        usersVO.setHeadPortrait(FileUploader.toBase64(BitmapFactory.decodeFile(imagePath)));
                    }
                String nickName = nicknameEdit.getText().toString();
                String email = emailEdit.getText().toString();
                usersVO.setNickname(nickName);
                usersVO.setEmail(email);
                // The id comes from the profile loaded at the end of onCreate, so the request is
                // for the stored user.
                usersVO.setUserId(user.getUserId());
                updateUserInfo(UserdetailActivity.this, usersVO);
            }
        });
        user = UserUtils.getUser(this);
        if (user != null) {
            if (!TextUtils.isEmpty(user.getNickname())) {
                nicknameEdit.setText(user.getNickname());
            }
            if (!TextUtils.isEmpty(user.getMobile())) {
                mobileText.setText(user.getMobile());
            }
            if (!TextUtils.isEmpty(user.getEmail())) {
                emailEdit.setText(user.getEmail());
            }
            if (!TextUtils.isEmpty(user.getHeadPortrait())) {
                // The stored avatar value is appended to AppConfig.FILE_URL to form the image
                // address.
                ImageLoader.getInstance().displayImage(AppConfig.FILE_URL + user.getHeadPortrait(), headImage);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            try {
                // The picker returns the chosen file path in the "path" extra. It is kept for the
                // save step and loaded straight from disk as a preview; any failure is only
                // printed.
                imagePath = data.getStringExtra("path");
                // 往 ImageView 添加图片
                Drawable drawable = Drawable.createFromPath(imagePath);
                headImage.setImageDrawable(drawable);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies the four fields into the request body and hands it to ApiClient.uploadFaceBase64; the
     * callback handles the outcome.
     */
    private void updateUserInfo(final Context context, UsersVO user) {
        UserUpdateRequestBody body = new UserUpdateRequestBody();
        body.userId = user.getUserId();
        body.nickname = user.getNickname();
        body.headPortrait = user.getHeadPortrait();
        body.email = user.getEmail();
        ApiClient.uploadFaceBase64(context, body, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String string) throws JSONException {
                Gson gson = new Gson();
                ResponseObject response = gson.fromJson(string, ResponseObject.class);
                // Only status 200 counts as success: the response data is re-serialized with Gson
                // and stored under "user_info", a toast is shown, and the screen closes. Any other
                // status does nothing, and the screen stays open.
                if (response.getStatus() == 200) {
                    SpUtils.putString(context, "user_info", gson.toJson(response.getData()));
                    ToastUtils.show(context, "更新成功");
                    UserdetailActivity.this.finish();
                }
            }

            @Override
            public void onError(VolleyError error) {
                // Network or Volley failures only show a toast; the form keeps its current mode so
                // the user can try again.
                ToastUtils.show(context, "更新失败");

            }
        });
    }

}
