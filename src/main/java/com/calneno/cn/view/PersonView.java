/*
 * Builds the personal-center page shown inside MainActivity. createView inflates the layout, fills
 * the name, mobile number and avatar from the "settings" preferences, and attaches a click handler
 * to each menu row. Most handlers share one gate: an anonymous user gets the CommonsLogin dialog,
 * and a logged-in user without a grid is sent to EditPersonInfoActivity. Only after both checks
 * pass does the target screen open. Logout goes through a confirmation dialog kept in a static
 * field, then a WSTask call whose listener handles the outcome. The family and parameter helpers
 * are built inside createView, so loadFamily, closeFamily and the view getters depend on
 * createView having run.
 */
package com.calneno.cn.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.calneno.cn.R;
import com.calneno.cn.busy.AccountInfoBusy;
import com.calneno.cn.busy.AppUpdateBusy;
import com.calneno.cn.busy.CommonsLogin;
import com.calneno.cn.busy.FamilyMemberBusy;
import com.calneno.cn.busy.MainAccountInfoBusy;
import com.calneno.cn.busy.PersonParameterBusy;
import com.calneno.cn.ui.AboutUsActivity;
import com.calneno.cn.ui.ChangePasswordActivity;
import com.calneno.cn.ui.EditPersonInfoActivity;
import com.calneno.cn.ui.HealthDiaryActivity;
import com.calneno.cn.ui.HealthExaminationActivity;
import com.calneno.cn.ui.MainActivity;
import com.calneno.cn.ui.MyFamilyMember;
import com.calneno.cn.ui.PayRecordActivity;
import com.calneno.cn.ui.PersonHealthActivity;
import com.calneno.cn.ui.SecuritySetActivity;
import com.calneno.cn.ui.SetAvatarActivity;
import com.calneno.cn.ui.SocialSecurityCardActivity;
import com.calneno.cn.ui.TreatmentActivity;
import com.calneno.cn.ui.TreatmentCardListActivity;
import com.calneno.cn.ui.UploadMedicalActivity;
import com.calneno.cn.ui.UserFeedBackActivity;
import com.calneno.cn.util.AvatarUtil;
import com.calneno.cn.util.Settings;
import com.calneno.cn.util.StringUtils;
import com.calneno.cn.util.ToastShowUtil;
import com.calneno.cn.webservice.WSTask;
import com.calneno.cn.widget.RoundImageViewByXfermode;

public class PersonView {
    private MainActivity mContext;
    private LayoutInflater mInflater;
    private RoundImageViewByXfermode avatar;//头像
    private TextView loginName; //姓名
    private TextView loginAccount;//手机号
    private ScrollView scroll;
    private CommonsLogin commonsLogin = null; //点击头像需要先登陆
    private Button mLogin;
    /**
     * Static, so every PersonView instance shares it. logoutListener overwrites it on each logout
     * tap, and cancelLogout and logout act on whichever dialog was stored last.
     */
    private static CustomAlertDialog dialog;
    private LinearLayout loginInfoLayout;
    private ImageView loginInfoRightImg; //切换联系人资料
    private SharedPreferences settings;
    private AccountInfoBusy accountInfoBusy;
    private FamilyMemberBusy familyMemberBusy;
    private PersonParameterBusy parameterBusy;
    private MainAccountInfoBusy mainAccountInfoBusy;

    /**
     * The Activity must be a MainActivity, because the cast throws ClassCastException otherwise.
     * Its loginListener becomes the completion callback both here and for the CommonsLogin built
     * in createView.
     */
    public PersonView(Activity pContext, LayoutInflater pInflater) {
        mContext = (MainActivity) pContext;
        mInflater = pInflater;
        mainAccountInfoBusy = new MainAccountInfoBusy(mContext, mContext.loginListener);
    }

    /**
     * Must run before loadFamily, closeFamily or any getter, because those fields are only
     * assigned here. The three values come straight from SharedPreferences with empty defaults, so
     * a missing key leaves the matching text blank.
     */
    public View createView() {
        settings = mContext.getSharedPreferences("settings", Context.MODE_PRIVATE);
        LinearLayout view = (LinearLayout) mInflater.inflate(
                R.layout.person_center, null);
        loginName = (TextView) view.findViewById(R.id.name);
        loginAccount = (TextView) view.findViewById(R.id.login_name);
        avatar = (RoundImageViewByXfermode) view.findViewById(R.id.person_avatar);
        mLogin = (Button) view.findViewById(R.id.person_header_tv_login);
        avatar.setOnClickListener(avatarClick);
        scroll = (ScrollView) view.findViewById(R.id.scrollview);
        // The click handlers read commonsLogin only when a view is tapped, so attaching
        // avatarClick above this assignment still finds it set.
        commonsLogin = new CommonsLogin(mContext);
        commonsLogin.setOnCompleteListener(mContext.loginListener);

        String grid = settings.getString("grid", "");
        String name = settings.getString("name", "");
        String mobile = settings.getString("mobile", "");

        loginName.setText(name);
        loginAccount.setText(mobile);

        Bitmap bitmap = AvatarUtil.loadAvatar(grid);
        // A null bitmap keeps whatever image the layout declares for the avatar.
        if (bitmap != null) {
            avatar.setImageBitmap(bitmap);
        }
        // Each call below finds its row by id in this inflated view and attaches a handler. The
        // family and parameter helpers get the same view so they can bind their own parts of it.
        baseInfo(view);
        familyMemberBusy = new FamilyMemberBusy(mContext, view);
        parameterBusy = new PersonParameterBusy(mContext, view);
        changePwd(view);
        logout(view);
        personHealth(view);// 健康资料
        payRecord(view);
        feedBack(view);
        update(view);
        treatmentcard(view);
        about(view);
        addTreatmentRecord(view);//上传诊疗记录
        myTreatmentRecord(view);//我的诊疗记录
        myHealthTest(view);//我的健康检测
        myHealthRecord(view);//我的体征记录
        selectFamily(view);//我的家庭成员
        HealthNote(view);//健康日记
        mySocialSecurityCard(view);
        return view;
    }


    /**
     * Has no login gate. It passes whatever Settings.getGrid returns as the "grid" extra to
     * AboutUsActivity.
     */
    private void about(LinearLayout view) {
        RelativeLayout treatmentCard = (RelativeLayout) view
                .findViewById(R.id.rl_about);
        treatmentCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent t = new Intent(mContext, AboutUsActivity.class);
                t.putExtra("grid", Settings.getGrid(mContext));
                mContext.startActivity(t);
            }
        });

    }

    /**
     * The row starts hidden (GONE) but keeps its listener. The gate runs in this order: login
     * dialog plus toast when anonymous, then the profile editor when the grid is empty, and
     * otherwise UploadMedicalActivity.
     */
    private void addTreatmentRecord(View v) {

        RelativeLayout treatmentrecord = (RelativeLayout) v.findViewById(R.id.add_tretment_record);
        treatmentrecord.setVisibility(View.GONE);
        treatmentrecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order matters here: the grid check only runs for logged-in users, so an
                // anonymous user is never sent to the profile editor.
                if (!Settings.isLogined(mContext)) {
                    commonsLogin.showLoginDialog();
                    ToastShowUtil.showToast(mContext, "请先登录");
                } else if (StringUtils.isNull(Settings.getGrid(mContext))) {
                    Intent it = new Intent(mContext,
                            EditPersonInfoActivity.class);
                    // Request code 0 sends the result back to MainActivity's onActivityResult, the
                    // same code used by the other profile and avatar launches in this class.
                    mContext.startActivityForResult(it, 0);
                    ToastShowUtil.showToast(mContext, "请先完善个人信息");
                } else {
                    Intent it = new Intent(mContext, UploadMedicalActivity.class);
                    mContext.startActivity(it);
                }
            }
        });
    }

    /**
     * Same login-then-grid gate as addTreatmentRecord, written with the logged-in branch first; it
     * ends at TreatmentActivity.
     */
    private void myTreatmentRecord(View v) {
        RelativeLayout mytreatmentrecord = (RelativeLayout) v.findViewById(R.id.my_tretment_record);
        mytreatmentrecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Settings.isLogined(mContext)) {
                    if (StringUtils.isNull(Settings.getGrid(mContext))) {
                        Intent it = new Intent(mContext,
                                EditPersonInfoActivity.class);
                        mContext.startActivityForResult(it, 0);
                        ToastShowUtil.showToast(mContext, "请先完善个人信息");
                    } else {
                        Intent intent = new Intent(mContext, TreatmentActivity.class);
                        mContext.startActivity(intent);
                    }
                } else {
                    commonsLogin.showLoginDialog();
                    ToastShowUtil.showToast(mContext, "请先登录");
                }
            }
        });

    }

    /**
     * Hidden like addTreatmentRecord, with the same gate ending at HealthExaminationActivity. The
     * profile message here uses Toast.makeText directly rather than ToastShowUtil.
     */
    private void myHealthTest(View v) {
        RelativeLayout myhealthtest = (RelativeLayout) v.findViewById(R.id.my_health_test);
        myhealthtest.setVisibility(View.GONE);
        myhealthtest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Settings.isLogined(mContext)) {
                    if (StringUtils.isNull(Settings.getGrid(mContext))) {
                        Intent it = new Intent(mContext,
                                EditPersonInfoActivity.class);
                        mContext.startActivityForResult(it, 0);
                        Toast.makeText(mContext, "请先完善个人信息", Toast.LENGTH_SHORT).show();
                    } else {
                        Intent it = new Intent(mContext,
                                HealthExaminationActivity.class);
                        mContext.startActivity(it);
                    }
                } else {
                    commonsLogin.showLoginDialog();
                    ToastShowUtil.showToast(mContext, "请先登录");
                }
            }
        });
    }

    /**
     * Hidden, with the same gate as myHealthTest ending at SocialSecurityCardActivity.
     */
    private void mySocialSecurityCard(View v) {
        RelativeLayout mySSCard = (RelativeLayout) v.findViewById(R.id.social_security_card);
        mySSCard.setVisibility(View.GONE);
        mySSCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Settings.isLogined(mContext)) {
                    if (StringUtils.isNull(Settings.getGrid(mContext))) {
                        Intent it = new Intent(mContext,
                                EditPersonInfoActivity.class);
                        mContext.startActivityForResult(it, 0);
                        Toast.makeText(mContext, "请先完善个人信息", Toast.LENGTH_SHORT).show();
                    } else {
                        Intent it = new Intent(mContext,
                                SocialSecurityCardActivity.class);
                        mContext.startActivity(it);
                    }
                } else {
                    commonsLogin.showLoginDialog();
                    ToastShowUtil.showToast(mContext, "请先登录");
                }
            }
        });
    }

    /**
     * A hidden row whose click only shows a "not yet available" toast, with no login check.
     */
    private void myHealthRecord(View v) {
        RelativeLayout myhealthrecord = (RelativeLayout) v.findViewById(R.id.my_health_record);
        myhealthrecord.setVisibility(View.GONE);
        myhealthrecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastShowUtil.showToast(mContext, "此功能暂未开放");
            }
        });
    }

    /**
     * Requires login only. Unlike most rows, it does not require a grid before opening
     * MyFamilyMember.
     */
    private void selectFamily(View v) {
        RelativeLayout selectfamily = (RelativeLayout) v.findViewById(R.id.select_family);
        selectfamily.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Settings.isLogined(mContext)) {
                    Intent intent = new Intent(mContext, MyFamilyMember.class);
                    mContext.startActivity(intent);
                } else {
                    commonsLogin.showLoginDialog();
                    ToastShowUtil.showToast(mContext, "请先登录");
                }
            }
        });

    }

    /**
     * Same login-then-grid gate, ending at HealthDiaryActivity.
     */
    private void HealthNote(View v) {
        RelativeLayout healthnote = (RelativeLayout) v.findViewById(R.id.my_health_note);
        healthnote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Settings.isLogined(mContext)) {
                    if (StringUtils.isNull(Settings.getGrid(mContext))) {
                        Intent it = new Intent(mContext, EditPersonInfoActivity.class);
                        mContext.startActivityForResult(it, 0);
                        ToastShowUtil.showToast(mContext, "请先完善个人信息");
                    } else {
                        Intent it = new Intent(mContext, HealthDiaryActivity.class);
                        mContext.startActivity(it);
                    }
                } else {
                    commonsLogin.showLoginDialog();
                    ToastShowUtil.showToast(mContext, "请先登录");
                }
            }
        });
    }

    /**
     * Same gate, but the "grid" extra sent to TreatmentCardListActivity comes from
     * Settings.getTreatmentGRID, not from the getGrid value checked just above.
     */
    private void treatmentcard(View v) {
        RelativeLayout treatmentCard = (RelativeLayout) v
                .findViewById(R.id.rl_add_card);
        treatmentCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Settings.isLogined(mContext)) {
                    commonsLogin.showLoginDialog();
                    ToastShowUtil.showToast(mContext, "请先登录");
                } else if (StringUtils.isNull(Settings.getGrid(mContext))) {
                    Intent it = new Intent(mContext, EditPersonInfoActivity.class);
                    mContext.startActivityForResult(it, 0);
                    ToastShowUtil.showToast(mContext, "请先完善个人信息");
                } else {
                    Intent t = new Intent(mContext, TreatmentCardListActivity.class);
                    t.putExtra("grid", Settings.getTreatmentGRID(mContext));
                    mContext.startActivity(t);
                }
            }
        });
    }

    /**
     * Hidden, with the same gate ending at PayRecordActivity and no extras.
     */
    private void payRecord(LinearLayout view) {
        RelativeLayout payRecord = (RelativeLayout) view
                .findViewById(R.id.rl_pay_record);
        payRecord.setVisibility(View.GONE);
        payRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Settings.isLogined(mContext)) {
                    commonsLogin.showLoginDialog();
                    ToastShowUtil.showToast(mContext, "请先登录");
                } else if (StringUtils.isNull(Settings.getGrid(mContext))) {
                    Intent it = new Intent(mContext, EditPersonInfoActivity.class);
                    mContext.startActivityForResult(it, 0);
                    ToastShowUtil.showToast(mContext, "请先完善个人信息");
                } else {
                    mContext.startActivity(new Intent(mContext, PayRecordActivity.class));
                }
            }
        });
    }

    /**
     * Hidden row with no login requirement. Each click builds a fresh AppUpdateBusy and calls
     * checkVersion(true).
     */
    private void update(LinearLayout view) {
        RelativeLayout feedBack = (RelativeLayout) view
                .findViewById(R.id.rl_update);
        feedBack.setVisibility(View.GONE);
        feedBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUpdateBusy busy = new AppUpdateBusy(mContext);
                busy.checkVersion(true);
            }
        });
    }

    /**
     * Hidden; opens UserFeedBackActivity with no login check.
     */
    private void feedBack(LinearLayout view) {
        RelativeLayout feedBack = (RelativeLayout) view
                .findViewById(R.id.rl_feedback);
        feedBack.setVisibility(View.GONE);
        feedBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(mContext,
                        UserFeedBackActivity.class));
            }
        });
    }

    // 健康资料
    private void personHealth(View view) {
        // Anonymous users get the please_login1 toast and then the login dialog. An empty grid
        // opens the profile editor with no toast, and otherwise PersonHealthActivity opens.
        RelativeLayout personLayout = (RelativeLayout) view.findViewById(R.id.rl_person_health);
        personLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!Settings.isLogined(mContext)) {
                    Toast.makeText(mContext, mContext
                            .getString(R.string.please_login1),
                            Toast.LENGTH_LONG).show();
                    if (!Settings.isLogined(mContext)) {
                        commonsLogin.showLoginDialog();
                    }
                } else if (StringUtils.isNull(Settings.getGrid(mContext))) {
                    Intent it = new Intent(mContext,
                            EditPersonInfoActivity.class);
                    mContext.startActivityForResult(it, 0);
                } else {
                    Intent it = new Intent();
                    it.setClass(mContext, PersonHealthActivity.class);
                    mContext.startActivity(it);
                }
            }
        });
    }

    // 退出登录
    private void logout(View view) {
        // The logout control is an ImageView, and its handler is the shared logoutListener field.
        ImageView mBtnLogout = (ImageView) view.findViewById(R.id.iv_logout);
        mBtnLogout.setOnClickListener(logoutListener);
    }


    /**
     * When not logged in, this only shows a toast. When logged in, it builds a new
     * CustomAlertDialog with the logout prompt, attaches logout as the positive action and
     * cancelLogout as the negative one, and stores the dialog in the static field that both of
     * those read.
     */
    private View.OnClickListener logoutListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!Settings.isLogined(mContext)) {
                Toast.makeText(
                        mContext,
                        mContext.getString(R.string.please_login1),
                        Toast.LENGTH_LONG).show();
            } else {

                dialog = new CustomAlertDialog(mContext, mContext.getString(R.string.alert_logout2));
                dialog.setOnPositiveClickListener(logout);
                dialog.setOnNegativeBtnClick(cancelLogout);
            }
        }
    };

    /**
     * Reads the static dialog directly. It is reached only through a dialog that logoutListener
     * has just stored in that field.
     */
    private View.OnClickListener cancelLogout = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AlertDialog window = dialog.getDialog();
            window.dismiss();
        }
    };

    /**
     * Dismisses the confirmation first, then starts the logout web-service call, so the dialog
     * closes whether or not the call later succeeds. The null guard lets the call start even if no
     * dialog was stored.
     */
    private View.OnClickListener logout = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (dialog != null) {
                AlertDialog window = dialog.getDialog();
                window.dismiss();
            }
            // 退出
            new WSTask(mContext, logoutTask, "KK20016|logout", null, 0)
                    .execute();
        }
    };

    /**
     * Callback for the logout WSTask. On success the local session is handed to
     * MainAccountInfoBusy.logout(false). On error only a generic e_operation toast appears, and
     * nothing in this listener touches the local session.
     */
    WSTask.TaskListener logoutTask = new WSTask.TaskListener() {

        @Override
        public void onSuccess(String action, Object result) {
            // 退出成功清除本地信息
            MainAccountInfoBusy.logout(false);

        }

        @Override
        public void onError(String action, String errcode, Exception ex) {

            Toast.makeText(mContext, mContext.getString(R.string.e_operation),
                    Toast.LENGTH_LONG).show();
        }

    };

    // 修改密码
    private void changePwd(LinearLayout view) {
        // Attaches the shared listener to three views: the login_info row, the security_set row,
        // and the family-switch image, which starts hidden.
        RelativeLayout loginInfo = (RelativeLayout) view
                .findViewById(R.id.login_info);
        RelativeLayout securitySet = (RelativeLayout) view
                .findViewById(R.id.security_set);

        loginInfoLayout = (LinearLayout) view.findViewById(R.id.ll_loginInfo);
        loginInfoRightImg = (ImageView) view
                .findViewById(R.id.login_info_right_img);
        loginInfoRightImg.setVisibility(View.GONE);
        loginInfoRightImg.setOnClickListener(listener);
        loginInfo.setOnClickListener(listener);
        securitySet.setOnClickListener(listener);
    }

    /**
     * Anonymous users get only the login dialog, with no toast. Logged-in clicks dispatch on the
     * clicked view's id, and ids without a case reach default and do nothing.
     */
    View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (!Settings.isLogined(mContext)) {
                commonsLogin.showLoginDialog();
            } else {
                switch (v.getId()) {
                    case R.id.rl_change_pwd:
                        if (!Settings.isLogined(mContext)) {

                            Toast.makeText(
                                    mContext,
                                    mContext
                                            .getString(R.string.please_login1),
                                    Toast.LENGTH_LONG).show();
                            return;
                        }
                        Intent it = new Intent(mContext,
                                ChangePasswordActivity.class);
                        mContext.startActivity(it);
                        break;
                    // The family-switch image passes null to MainActivity.showSelectFamily.
                    case R.id.login_info_right_img:
                        // 查看联系人资料
                        if (!Settings.isLogined(mContext)) {

                            Toast.makeText(
                                    mContext,
                                    mContext
                                            .getString(R.string.please_login1),
                                    Toast.LENGTH_LONG).show();
                            return;
                        } else {
                            // 切换联系人
                            mContext.showSelectFamily(null);
                        }

                        break;
                    // Security settings need only the outer login check.
                    case R.id.security_set:
                        mContext.startActivity(new Intent(mContext,
                                SecuritySetActivity.class));
                        break;

                    default:
                        break;
                }
            }

        }
    };

    /**
     * Opens the profile editor for any logged-in user, with or without a grid, using the shared
     * request code 0. Anonymous users get a toast and the login dialog.
     */
    private void baseInfo(LinearLayout view) {
        RelativeLayout rlPersonInfo = (RelativeLayout) view.findViewById(R.id.rl_person_info);
        rlPersonInfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!Settings.isLogined(mContext)) {
                    Toast.makeText(mContext, mContext.getString(R.string.please_login1), Toast.LENGTH_LONG).show();
                    if (!Settings.isLogined(mContext)) {
                        commonsLogin.showLoginDialog();
                    }
                } else {
                    Intent it = new Intent(mContext,
                            EditPersonInfoActivity.class);
                    mContext.startActivityForResult(it, 0);
                }
            }
        });
    }


    /**
     * Avatar taps follow the login-then-grid gate. With a grid, SetAvatarActivity opens for a
     * result under request code 0, the same code the profile editor uses, so both results reach
     * MainActivity with the same code.
     */
    View.OnClickListener avatarClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!Settings.isLogined(mContext)) {
                commonsLogin.showLoginDialog();
                ToastShowUtil.showToast(mContext, "请先登录");
            } else if (StringUtils.isNull(Settings.getGrid(mContext))) {
                Intent it = new Intent(mContext,
                        EditPersonInfoActivity.class);
                mContext.startActivityForResult(it, 0);
            } else {
                mContext.startActivityForResult(new Intent(mContext, SetAvatarActivity.class), 0);
            }
        }
    };


    /**
     * 加载联系人
     */

    public void loadFamily() {
        // The null guard makes this do nothing if createView has not run yet.
        if (familyMemberBusy != null) {
            familyMemberBusy.loadFamilydatas();
        }
    }


    /**
     * These getters return views assigned in createView and return null before it has run.
     */
    public TextView getLoginNameView() {
        return loginName;
    }

    public TextView getLoginAccountView() {
        return loginAccount;
    }

    public ImageView getPersonAvatar() {
        return avatar;
    }

    /**
     * Calls through directly, so createView must have run first; unlike loadFamily, there is no
     * null check.
     */
    public void closeFamily() {
        familyMemberBusy.close();
    }

    public Button getLoginButton() {
        return mLogin;
    }


}
