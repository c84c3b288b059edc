package com.yc.wanjia.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.yc.wanjia.AboutActivity;
import com.yc.wanjia.FriendsActivity;
import com.yc.wanjia.PersonageActivity;
import com.yc.wanjia.ProductSpecificationActivity;
import com.yc.wanjia.R;
import com.yc.wanjia.feedback.FeedbackActivity;
import com.yc.wanjia.utils.GetBitmapFromFile;
import com.yc.wanjia.utils.GlobalVariable;
import com.yc.wanjia.utils.SPUtil;

import java.io.File;

/**
 * The "Mine" tab: the user's avatar and name, and a row for each screen that only it leads to.
 */
public class FragmentMine extends Fragment implements View.OnClickListener {
    /**
     * One fragment object is shared for the whole process; this static field keeps it even after
     * its view is gone.
     */
    private static FragmentMine instance;
    private Context mContext;
    private ImageView iv_head;
    private TextView tv_name;

    public static FragmentMine getInstance() {
        if (instance == null) {
            instance = new FragmentMine();
        }
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine, container, false);
        // mContext is set only here, so updateHeader and onClick need the view created first.
        mContext = getActivity();
        iv_head = view.findViewById(R.id.mine_head);
        tv_name = view.findViewById(R.id.mine_name);
        view.findViewById(R.id.mine_header).setOnClickListener(this);
        view.findViewById(R.id.mine_friends).setOnClickListener(this);
        view.findViewById(R.id.mine_feedback).setOnClickListener(this);
        view.findViewById(R.id.mine_manual).setOnClickListener(this);
        view.findViewById(R.id.mine_about).setOnClickListener(this);
        return view;
    }

    /** The profile screen may have changed the name or avatar (GlobalVariable.IS_CHANGE_INFO). */
    @Override
    public void onResume() {
        super.onResume();
        // The header is redrawn on every resume whatever IS_CHANGE_INFO holds; the flag is then
        // cleared.
        updateHeader();
        GlobalVariable.IS_CHANGE_INFO = false;
    }

    private void updateHeader() {
        String name = SPUtil.getInstance().getMemberName();
        // A stored literal "null" counts as no member name, and the nickname is shown instead.
        if (name == null || name.isEmpty() || name.equals("null")) {
            name = SPUtil.getInstance().getPersonageNicks();
        }
        tv_name.setText(name);
        // The avatar comes from this fixed file name in the app's pictures folder.
        File file = new File(mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "personage_head_wanjia.jpg");
        // The 200 by 200 request only bounds the decode sampling; a missing or undecodable file
        // falls back to a default image.
        Bitmap bitmap = file.exists() ? GetBitmapFromFile.getBitmapFromFile(file, 200, 200, mContext) : null;
        if (bitmap != null) {
            iv_head.setImageBitmap(bitmap);
        } else {
            // A true gender picks the male default, false the female one.
            iv_head.setImageResource(SPUtil.getInstance().getPersonageGender()
                    ? R.drawable.head_portrait_default_male : R.drawable.head_portrait_default_female);
        }
    }

    @Override
    public void onClick(View v) {
        Class<?> target;
        switch (v.getId()) {
            case R.id.mine_header:
                target = PersonageActivity.class;
                break;
            case R.id.mine_friends:
                target = FriendsActivity.class;
                break;
            case R.id.mine_feedback:
                target = FeedbackActivity.class;
                break;
            case R.id.mine_manual:
                target = ProductSpecificationActivity.class;
                break;
            // Covers mine_about and any other view that is given this listener.
            default:
                target = AboutActivity.class;
                break;
        }
        startActivity(new Intent(mContext, target));
    }
}
