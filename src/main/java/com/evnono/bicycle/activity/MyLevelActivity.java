/*
 * Shows the logged-in user's avatar, nickname, credit and membership level, plus a fixed table of
 * level thresholds and benefit texts. initUI compares the credit against the four thresholds,
 * checking the highest first, to pick the level icon and name. When no user is stored, it sets the
 * login status to -1 and asks for a login; a RESULT_OK from that login reruns init to redraw. The
 * threshold and rule texts are filled in whether or not a user is present.
 */
package com.evnono.bicycle.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;
import com.evnono.bicycle.R;
import com.evnono.bicycle.activity.base.CustomAppCompatActivity;
import com.evnono.bicycle.common.Constants;
import com.evnono.bicycle.common.UserInfoControl;
import com.evnono.bicycle.entity.T_User;

import de.hdodenhof.circleimageview.CircleImageView;

public class MyLevelActivity extends CustomAppCompatActivity {

    @BindView(R.id.img_head)
    CircleImageView mImgHead;
    @BindView(R.id.txt_nickname)
    TextView mTxtNickname;
    @BindView(R.id.txt_credit)
    TextView mTxtCredit;
    @BindView(R.id.img_member_level)
    ImageView mImgMemberLevel;
    @BindView(R.id.txt_member_level)
    TextView mTxtMemberLevel;
    @BindView(R.id.txt_member_level_1_required_credit)
    TextView mTxtMemberLevel1RequiredCredit;
    @BindView(R.id.txt_member_level_2_required_credit)
    TextView mTxtMemberLevel2RequiredCredit;
    @BindView(R.id.txt_member_level_3_required_credit)
    TextView mTxtMemberLevel3RequiredCredit;
    @BindView(R.id.txt_member_level_4_required_credit)
    TextView mTxtMemberLevel4RequiredCredit;
    @BindView(R.id.txt_member_level_rules_1)
    TextView mTxtMemberLevelRules1;
    @BindView(R.id.txt_member_level_rules_2)
    TextView mTxtMemberLevelRules2;
    @BindView(R.id.txt_member_level_rules_3)
    TextView mTxtMemberLevelRules3;
    @BindView(R.id.txt_member_level_rules_4)
    TextView mTxtMemberLevelRules4;

    /**
     * The thresholds rise from level 1 to level 4. The if-chain in initUI depends on this order,
     * since it tests from the top down.
     */
    private long memberLevel1RequiredCredit = 0;
    private long memberLevel2RequiredCredit = 1000;
    private long memberLevel3RequiredCredit = 5000;
    private long memberLevel4RequiredCredit = 10000;

    /**
     * Shown as-is next to each level; they do not affect which level is chosen.
     */
    private String memberLevelRules1 = "普通会员不享受特权。";
    private String memberLevelRules2 = "租车费用将减少到2.5元/小时。";
    private String memberLevelRules3 = "租车费用将减少到2元/小时。";
    private String memberLevelRules4 = "租车费用将减少到1元/小时。";

    private final int REQUEST_CODE_LOGIN = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_level);

        ButterKnife.bind(this);

        init();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored, so a cancelled login leaves this screen open
        // with only the threshold table filled.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_LOGIN:
                    init();
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        }
    }

    private void init() {
        initUI();
    }

    private void initUI() {
        setTitle(getString(R.string.my_level));

        T_User userInfo = UserInfoControl.getUserInfo();
        if (userInfo != null) {
            // The icon is a path joined onto SERVER_URL. A null icon falls back to the bundled
            // default avatar.
            if (userInfo.getIcon() != null) {
                Picasso.with(this).load(Constants.SERVER_URL + userInfo.getIcon()).into(mImgHead);
            } else {
                Picasso.with(this).load(R.drawable.img_default_head).into(mImgHead);
            }
            mTxtNickname.setText(userInfo.getNickname());

            // The user's grade is used as the credit for choosing a level.
            long userCredit = userInfo.getGrade();

            mTxtCredit.setText(String.valueOf(userCredit));

            int memberLevelImgResource;
            String memberLevelText;

            // The first threshold reached wins. For example, 5000 gives level 3, 4999 gives level
            // 2, and 999 or any negative value gives level 1.
            if (userCredit >= memberLevel4RequiredCredit) {
                memberLevelImgResource = R.drawable.ic_member_level_4;
                memberLevelText = getString(R.string.member_level_4);
            } else if (userCredit >= memberLevel3RequiredCredit) {
                memberLevelImgResource = R.drawable.ic_member_level_3;
                memberLevelText = getString(R.string.member_level_3);
            } else if (userCredit >= memberLevel2RequiredCredit) {
                memberLevelImgResource = R.drawable.ic_member_level_2;
                memberLevelText = getString(R.string.member_level_2);
            } else {
                memberLevelImgResource = R.drawable.ic_member_level_1;
                memberLevelText = getString(R.string.member_level_1);
            }

            Picasso.with(this).load(memberLevelImgResource).into(mImgMemberLevel);
            mTxtMemberLevel.setText(memberLevelText);
        } else {
            // Marks the login as failed before pendingLogin, the same way MyCreditActivity does on
            // an expired token.
            UserInfoControl.loginStatus = -1;
            UserInfoControl.pendingLogin(this, REQUEST_CODE_LOGIN);
        }

        // These lines run for both branches above, so the table appears even before login.
        mTxtMemberLevel1RequiredCredit.setText(String.valueOf(memberLevel1RequiredCredit));
        mTxtMemberLevel2RequiredCredit.setText(String.valueOf(memberLevel2RequiredCredit));
        mTxtMemberLevel3RequiredCredit.setText(String.valueOf(memberLevel3RequiredCredit));
        mTxtMemberLevel4RequiredCredit.setText(String.valueOf(memberLevel4RequiredCredit));

        mTxtMemberLevelRules1.setText(memberLevelRules1);
        mTxtMemberLevelRules2.setText(memberLevelRules2);
        mTxtMemberLevelRules3.setText(memberLevelRules3);
        mTxtMemberLevelRules4.setText(memberLevelRules4);
    }

}
