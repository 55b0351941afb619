/*
 * Shows the signed-in user's profile, read from the first T_User stored in Realm, and lets the
 * user change the head picture, nickname, gender, birthday and location. Every field edit goes
 * through changeUserInfoAndSave: it writes the value into the managed Realm object inside a
 * transaction, sends the whole user to the server through NetworkControl and, on an OK reply,
 * reloads the stored user and runs a callback that refreshes the matching text view. Login is
 * checked first: when UserInfoControl.pendingLogin returns true the profile loads at once,
 * otherwise loading waits for the REQUEST_CODE_LOGIN result. A new head picture arrives through
 * onActivityResult from SelectPicUtil and is uploaded by saveHeadImg. Location choices come from a
 * raw JSON resource, parsed once into allArea.
 */
package com.evnono.bicycle.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.squareup.picasso.Picasso;
import com.evnono.bicycle.R;
import com.evnono.bicycle.activity.base.CustomAppCompatActivity;
import com.evnono.bicycle.common.Constants;
import com.evnono.bicycle.common.NetworkControl;
import com.evnono.bicycle.common.UserInfoControl;
import com.evnono.bicycle.entity.T_User;
import com.evnono.bicycle.util.SelectPicUtil;
import com.evnono.bicycle.view.BottomDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import io.realm.Realm;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ProfileActivity extends CustomAppCompatActivity {
    /**
     * Request codes for the two login round trips: 1000 loads the profile after login, and 1001
     * retries a head picture upload after login. They share one switch in onActivityResult with
     * SelectPicUtil's request codes, so their values must differ from those.
     */
    private final int REQUEST_CODE_LOGIN                = 1000;
    private final int REQUEST_CODE_LOGIN_THEN_SAVE_HEAD_IMG = 1001;

    /**
     * Filled by ButterKnife.bind in onCreate, so these views are null before that call. The gender
     * spinner is opened from btn_gender, and mTxtGender shows the chosen label.
     */
    @BindView(R.id.spn_gender)              Spinner         mSpnGender;
    @BindView(R.id.img_head)                CircleImageView mImgHead;
    @BindView(R.id.txt_nickname)            TextView        mTxtNickname;
    @BindView(R.id.txt_phone)               TextView        mTxtPhone;
    @BindView(R.id.txt_gender)              TextView        mTxtGender;
    @BindView(R.id.txt_birthday)            TextView        mTxtBirthday;
    @BindView(R.id.txt_location)            TextView        mTxtLocation;
    @BindView(R.id.txt_user_level)          TextView        mTxtUserLevel;
    @BindView(R.id.txt_identity_verify)     TextView        mTxtIdentityVerify;

    /**
     * Opened in loadUserInfo and closed in onDestroy. userInfo is a managed object of this realm,
     * so every change to it has to happen between beginTransaction and commitTransaction on the
     * same instance.
     */
    private Realm       realm;
    private T_User      userInfo;
    /**
     * Nested lookup of province to city to list of areas. It is parsed from R.raw.all_area on the
     * first location click and then kept for the life of the activity.
     */
    Map<String, Map<String, List<String>>> allArea;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        ButterKnife.bind(this);
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The realm can still be null here, because loadUserInfo never runs when the login round
        // trip is cancelled.
        if (realm != null && !realm.isClosed()) realm.close();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // With a non-OK result, only the plain login request is handled: the screen closes,
        // because there is no user to show. The picture and retry codes are ignored in that case.
        if (resultCode == Activity.RESULT_OK)
            switch (requestCode) {
                case SelectPicUtil.REQUEST_CODE_CAMERA:
                case SelectPicUtil.REQUEST_CODE_ALBUM:
                case SelectPicUtil.REQUEST_CODE_CROP:
                    // These three codes are the picture-picking results, and SelectPicUtil turns
                    // them back into a bitmap. A null bitmap means nothing is uploaded.
                    Bitmap img = SelectPicUtil.onActivityResult(this, requestCode, resultCode, data, 360, 360, 1, 1);
                    if (img != null) saveHeadImg(img);
                    break;

                case REQUEST_CODE_LOGIN:
                    loadUserInfo();
                    break;

                case REQUEST_CODE_LOGIN_THEN_SAVE_HEAD_IMG:
                    // saveHeadImg's expired-token path stores the bitmap under "img" before
                    // starting login. Reading it back here hands the same bitmap to saveHeadImg
                    // for a second try.
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        img = bundle.getParcelable("img");
                        if (img != null) saveHeadImg(img);
                    }
                    break;

                default:
                    super.onActivityResult(requestCode, resultCode, data);
            }
        else if (requestCode == REQUEST_CODE_LOGIN) finish();
    }

    /**
     * Shows a spinner dialog that cannot be cancelled and uploads the cached head image file with
     * the user's token. A new icon path from the server is then saved into the profile through
     * changeUserInfoAndSave. An expired token starts a login round trip that carries the bitmap
     * along.
     */
    private void saveHeadImg(final Bitmap img) {
        final ProgressDialog savingDialog = new ProgressDialog(this);
        savingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        savingDialog.setMessage(getString(R.string.saving));
        savingDialog.setCancelable(false);
        savingDialog.show();
        // The upload sends the cached file at this path, not the bitmap. The img parameter is only
        // carried into the login bundle for a retry. If the file is absent, a failure toast is
        // shown and the dialog is dismissed before anything is sent.
        File headImgFile = new File(Constants.DIR_IMAGE_CACHE_STORAGE + "/img_cache.jpg");
        if (!headImgFile.exists()) {
            Toast.makeText(this, R.string.head_img_load_failed, Toast.LENGTH_SHORT).show();
            savingDialog.dismiss();
            return;
        }
        // The callback gets this activity and REQUEST_CODE_LOGIN_THEN_SAVE_HEAD_IMG. The
        // overridden doPending turns an expired token into a login that comes back under that
        // code.
        NetworkControl.getInstance().uploadUserHeadImg(
                headImgFile,
                UserInfoControl.getUserToken(),
                new NetworkControl.OnNetworkRequestCallback<String>(this, REQUEST_CODE_LOGIN_THEN_SAVE_HEAD_IMG) {
                    @Override
                    public void doPending(int resultCode, String errMsg, String data) {
                        savingDialog.dismiss();
                        // On an expired token, loginStatus is set to -1 and login starts with the
                        // bitmap in the bundle. Any other result goes on to doNext directly.
                        if (resultCode == Constants.HTTP_RESPONSE_STATUS_TOKEN_EXPIRED) {
                            UserInfoControl.loginStatus = -1;
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("img", img);
                            UserInfoControl.pendingLogin(activity, loginRequestCode, bundle);
                        } else {
                            doNext(resultCode, errMsg, data);
                        }
                    }

                    @Override
                    public void doNext(int resultCode, String errMsg, String data) {
                        // On success, data holds the server-side icon path. Saving it as "icon"
                        // also sends the full user record, and the picture view reloads only once
                        // that second request succeeds.
                        if (resultCode == Constants.HTTP_RESPONSE_STATUS_OK && data != null) {
                            changeUserInfoAndSave("icon", data, new OnSaveSuccessCallback() {
                                @Override
                                public void doNext(String fieldName, Object value) {
                                    // The "?t=" suffix with the current time makes each URL
                                    // different, so Picasso does not serve an earlier cached
                                    // picture for the same icon path.
                                    Picasso.with(ProfileActivity.this)
                                            .load(Constants.SERVER_URL + value + "?t=" +
                                            System.currentTimeMillis())
                                            .placeholder(R.drawable.img_loading)
                                            .into(mImgHead);
                                }
                            });
                        } else {
                            Toast.makeText(ProfileActivity.this, R.string.error_saving_head_img, Toast.LENGTH_SHORT).show();
                            savingDialog.dismiss();
                        }
                    }
                }
        );
    }

    private void init() {
        initUI();
    }

    /**
     * Sets the title and gates loading behind login. If pendingLogin returns false,
     * onActivityResult calls loadUserInfo later, under REQUEST_CODE_LOGIN.
     */
    private void initUI() {
        setTitle(getString(R.string.personal_profile));
        if (UserInfoControl.pendingLogin(this, REQUEST_CODE_LOGIN)) loadUserInfo();
    }

    /**
     * Opens the default Realm and fills every view from the first stored T_User, closing the
     * screen if none exists. It also wires the gender spinner, which saves any change the user
     * makes.
     */
    private void loadUserInfo() {
        realm = Realm.getDefaultInstance();
        userInfo = realm.where(T_User.class).findFirst();
        if (userInfo == null) finish();
        else {
            final String keepSecretStr = getString(R.string.keep_secret);
            if (userInfo.getIcon() != null)
                Picasso.with(this)
                        .load(Constants.SERVER_URL + userInfo.getIcon() + "?t=" + System.currentTimeMillis())
                        .placeholder(R.drawable.img_loading)
                        .into(mImgHead);
            mTxtNickname.setText(userInfo.getNickname() == null ? getString(R.string.not_set) : userInfo.getNickname());
            mTxtPhone.setText(userInfo.getPhone());
            // Order matters, because the stored sex value is used directly as the index: 0 is man,
            // 1 is woman, 2 is keep secret. A null sex shows as index 2, so sex 1 displays the
            // woman label.
            final String[] genderText = {
                    getString(R.string.man),
                    getString(R.string.woman),
                    keepSecretStr
            };
            int selectedGender = userInfo.getSex() == null ? 2 : userInfo.getSex();
            mTxtGender.setText(genderText[selectedGender]);
            // The spinner uses the same array, so a spinner position equals the sex value that
            // gets saved.
            mSpnGender.setAdapter(new ArrayAdapter<>(
                    this,
                    R.layout.dropdown_item_transparent_spinner,
                    genderText
            ));
            mSpnGender.setSelection(selectedGender);
            mSpnGender.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                // The spinner reports the initial selection set just above through onItemSelected.
                // This flag swallows that first call, so loading the profile does not send a save
                // to the server.
                boolean firstTimeSelected = true;

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
                    // The position is boxed into an Integer. It is stored as the new sex, and the
                    // success callback casts it back to pick the label.
                    if (!firstTimeSelected)
                        changeUserInfoAndSave("sex", position, new OnSaveSuccessCallback() {
                            @Override
                            public void doNext(String fieldName, Object value) {
                                mTxtGender.setText(genderText[(Integer) value]);
                            }
                        });
                    else firstTimeSelected = false;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            SimpleDateFormat birthdayFormat = new SimpleDateFormat("yyyy-MM-dd");
            mTxtBirthday.setText(userInfo.getBirthday() == null ? keepSecretStr : birthdayFormat.format(userInfo.getBirthday()));
            // Builds the text step by step: province, then a space and the city, then a space and
            // the area. With only a province set, just that province shows. With no province, the
            // keep-secret text shows even when a city is stored.
            String location = keepSecretStr;
            if (userInfo.getProvince() != null) {
                location = userInfo.getProvince();
                if (userInfo.getCity() != null) {
                    location += " " + userInfo.getCity();
                    if (userInfo.getArea() != null) location += " " + userInfo.getArea();
                }
            }
            mTxtLocation.setText(location);
        }
    }

    /**
     * Returns without any change when pendingLogin with request code -1 returns false or no user
     * is loaded. An unknown field name, or a location array whose length is not 3, commits the
     * transaction without changes and returns before any network call.
     */
    private void changeUserInfoAndSave(final String fieldName, final Object value, final OnSaveSuccessCallback callback) {
        if (!UserInfoControl.pendingLogin(this, -1) || userInfo == null) return;
        realm.beginTransaction();
        switch (fieldName) {
            case "icon":
                userInfo.setIcon(value.toString());
                break;

            case "nickname":
                userInfo.setNickname(value.toString());
                break;

            case "sex":
                userInfo.setSex((Integer) value);
                break;

            case "birthday":
                userInfo.setBirthday((Date) value);
                break;

            case "location":
                String[] area = (String[]) value;
                if (area.length != 3) {
                    realm.commitTransaction();
                    return;
                }
                userInfo.setProvince(area[0]);
                userInfo.setCity(area[1]);
                userInfo.setArea(area[2]);
                break;

            default:
                realm.commitTransaction();
                return;
        }
        // The Realm write stays committed whatever the server replies. A non-OK reply only shows a
        // network error toast, and the callback does not run.
        realm.commitTransaction();
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getString(R.string.saving));
        progressDialog.setCancelable(false);
        progressDialog.show();
        // Request code -1 is passed to the callback base. doPending dismisses the progress dialog
        // before the base class handles the result.
        NetworkControl.getInstance().saveUserInfo(UserInfoControl.getUserToken(), userInfo, new NetworkControl.OnNetworkRequestCallback<T_User>(this, -1) {
            @Override
            public void doPending(int resultCode, String errMsg, T_User data) {
                progressDialog.dismiss();
                super.doPending(resultCode, errMsg, data);
            }

            @Override
            public void doNext(int resultCode, String errMsg, T_User data) {
                if (resultCode == Constants.HTTP_RESPONSE_STATUS_OK) {
                    // On success the server's returned user, which saveUserInfo has stored,
                    // replaces userInfo, and later edits start from that stored copy.
                    userInfo = realm.where(T_User.class).findFirst();
                    callback.doNext(fieldName, value);
                } else Toast.makeText(ProfileActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Runs only after an OK server reply. It receives the same field name and value that were
     * passed to changeUserInfoAndSave, so the view shows exactly what was saved.
     */
    private interface OnSaveSuccessCallback {
        void doNext(String fieldName, Object value);
    }

    @OnClick({
            R.id.btn_head,
            R.id.btn_nickname,
            R.id.btn_phone,
            R.id.btn_gender,
            R.id.btn_birthday,
            R.id.btn_location,
            R.id.btn_user_level,
            R.id.btn_identity_verify
    })
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_head:
                new ChangeHeadBottomDialog(this).show();
                break;

            case R.id.btn_nickname:
                // The box is prefilled with the current nickname. Whatever text it holds on OK, an
                // empty string included, is saved as the new nickname.
                final EditText mEdtNickname = new EditText(this);
                mEdtNickname.setText(userInfo.getNickname());
                new AlertDialog.Builder(this)
                        .setTitle(R.string.set_nickname)
                        .setView(mEdtNickname)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                changeUserInfoAndSave("nickname", mEdtNickname.getText().toString(),
                                        new OnSaveSuccessCallback() {
                                            @Override
                                            public void doNext(String fieldName, Object value) {
                                                mTxtNickname.setText(value.toString());
                                            }
                                        });
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
                break;

            case R.id.btn_gender:
                // Opens the gender spinner's dropdown. The listener set in loadUserInfo saves
                // whatever is picked.
                mSpnGender.performClick();
                break;
            case R.id.btn_birthday:
                final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                // Starts from the stored birthday, or from now if none is set. onDateChanged keeps
                // this calendar in step with the picker, so the OK button only has to read it.
                // Calendar.MONTH and the picker's monthOfYear are both zero-based, so no offset is
                // needed.
                final Calendar birthdayCal = Calendar.getInstance();
                if (userInfo.getBirthday() != null) birthdayCal.setTime(userInfo.getBirthday());
                else birthdayCal.setTime(new Date(System.currentTimeMillis()));
                final DatePicker datePicker = new DatePicker(this);
                datePicker.init(birthdayCal.get(Calendar.YEAR), birthdayCal.get(Calendar.MONTH), birthdayCal.get(Calendar.DATE), new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        birthdayCal.set(year, monthOfYear, dayOfMonth);
                    }
                });
                datePicker.setMaxDate(System.currentTimeMillis());
                // The earliest pickable birthday is 1900-01-01. The max date keeps future dates out.
                Calendar minDate = Calendar.getInstance();
                minDate.set(1900, Calendar.JANUARY, 1);
                datePicker.setMinDate(minDate.getTimeInMillis());
                new AlertDialog.Builder(this)
                        .setView(datePicker)
                        .setCancelable(true)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                changeUserInfoAndSave("birthday", birthdayCal.getTime(), new OnSaveSuccessCallback() {
                                    @Override
                                    public void doNext(String fieldName, Object value) {
                                        mTxtBirthday.setText(dateFormat.format(value));
                                    }
                                });
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
                break;
            case R.id.btn_location:
                // The area JSON is read line by line into one string and parsed with fastjson into
                // the nested map. This happens only on the first click, because allArea stays set
                // afterwards.
                if (allArea == null) {
                    InputStream input = getResources().openRawResource(R.raw.all_area);
                    InputStreamReader inputStreamReader = new InputStreamReader(input);
                    BufferedReader reader = new BufferedReader(inputStreamReader);
                    StringBuilder strBuilder = new StringBuilder();
                    String line;
                    try {
                        while ((line = reader.readLine()) != null) strBuilder.append(line + "\n");
                        allArea = JSON.parseObject(strBuilder.toString(), Map.class);
                        reader.close(); inputStreamReader.close(); input.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                LinearLayout spinnerLayout = new LinearLayout(this);
                spinnerLayout.setOrientation(LinearLayout.VERTICAL);
                final Spinner mSpnProvince = new Spinner(this);
                spinnerLayout.addView(mSpnProvince);
                final Spinner mSpnCity = new Spinner(this);
                spinnerLayout.addView(mSpnCity);
                final Spinner mSpnArea = new Spinner(this);
                spinnerLayout.addView(mSpnArea);
                final ArrayAdapter<String> provinceAdapter = new ArrayAdapter<>(this,
                        android.R.layout.simple_spinner_dropdown_item);
                mSpnProvince.setAdapter(provinceAdapter);
                final ArrayAdapter<String> cityAdapter = new ArrayAdapter<>(this,
                        android.R.layout.simple_spinner_dropdown_item);
                mSpnCity.setAdapter(cityAdapter);
                final ArrayAdapter<String> areaAdapter = new ArrayAdapter<>(this,
                        android.R.layout.simple_spinner_dropdown_item);
                mSpnArea.setAdapter(areaAdapter);
                // Provinces appear in the map's key iteration order. Index i tracks each
                // province's adapter position, so the user's saved province can be preselected.
                // With no match, the spinner stays on position 0.
                Set<String> provinces = allArea.keySet();
                int i = 0;
                for (String province : provinces) {
                    provinceAdapter.add(province);
                    if (province.equals(userInfo.getProvince())) mSpnProvince.setSelection(i);
                    ++i;
                }
                // Choosing a province refills the city list and selects the user's saved city if
                // that province has it, or the first city otherwise. That city selection in turn
                // refills the area list through the city listener below.
                mSpnProvince.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        String selectedProvinceName = parent.getSelectedItem().toString();
                        cityAdapter.clear();
                        // reset the remembered selection so the city spinner reports a selection again
                        try {
                            Field citySpinnerOldSelection = AdapterView.class.getDeclaredField("mOldSelectedPosition");
                            citySpinnerOldSelection.setAccessible(true);
                            citySpinnerOldSelection.setInt(mSpnCity, AdapterView.INVALID_POSITION);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        int i = 0;
                        boolean foundUserSetCity = false;
                        // The selected province's name is the key into allArea, so the spinner
                        // text must match the JSON keys exactly.
                        Set<String> cities = allArea.get(selectedProvinceName).keySet();
                        for (String city : cities) {
                            cityAdapter.add(city);
                            // Only the first matching city is selected. The flag also decides
                            // whether to fall back to position 0 after the loop.
                            if (!foundUserSetCity && city.equals(userInfo.getCity())) {
                                mSpnCity.setSelection(i);
                                foundUserSetCity = true;
                            }
                            ++i;
                        }
                        if (!foundUserSetCity) mSpnCity.setSelection(0);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                mSpnCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        String selectedCityName = parent.getSelectedItem().toString();
                        String selectedProvinceName = mSpnProvince.getSelectedItem().toString();
                        // Areas are looked up by both selected names. For example, choosing
                        // province P and city C lists allArea.get(P).get(C).
                        List<String> areas = allArea.get(selectedProvinceName).get(selectedCityName);
                        areaAdapter.clear();
                        // reset the remembered selection so the area spinner reports a selection again
                        try {
                            Field areaSpinnerOldSelection = AdapterView.class.getDeclaredField("mOldSelectedPosition");
                            areaSpinnerOldSelection.setAccessible(true);
                            areaSpinnerOldSelection.setInt(mSpnArea, AdapterView.INVALID_POSITION);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        int i = 0;
                        boolean foundUserSetArea = false;
                        for (String area : areas) {
                            areaAdapter.add(area);
                            if (!foundUserSetArea && area.equals(userInfo.getArea())) {
                                mSpnArea.setSelection(i);
                                foundUserSetArea = true;
                            }
                            ++i;
                        }
                        // If the saved area is not in this city's list, the first area is
                        // selected, so the area spinner always has a selection once it has items.
                        if (!foundUserSetArea) mSpnArea.setSelection(0);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                // OK reads the three spinners' current items into an array of exactly three names.
                // That array passes the length check in changeUserInfoAndSave's "location" case.
                new AlertDialog.Builder(this)
                        .setTitle(R.string.choose_location)
                        .setView(spinnerLayout)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                changeUserInfoAndSave("location",
                                        new String[]{
                                                mSpnProvince.getSelectedItem().toString(),
                                                mSpnCity.getSelectedItem().toString(),
                                                mSpnArea.getSelectedItem().toString()
                                        },
                                        new OnSaveSuccessCallback() {
                                            @Override
                                            public void doNext(String fieldName, Object value) {
                                                String[] areaInfo = (String[]) value;
                                                // After a save the names are joined with "-", while
                                                // loadUserInfo joins the same fields with spaces.
                                                mTxtLocation.setText(areaInfo[0] + "-" + areaInfo[1] + "-" + areaInfo[2]);
                                            }
                                        });
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create().show();
                break;
            // Level and identity screens are plain launches and return no result to this activity.
            case R.id.btn_user_level:
                startActivity(new Intent(this, MyLevelActivity.class));
                break;
            case R.id.btn_identity_verify:
                startActivity(new Intent(this, IdentityVerifyActivity.class));
                break;
        }
    }

    /**
     * Bottom sheet with three buttons: take photo, choose from gallery and cancel. Both picture
     * choices start a SelectPicUtil flow whose result comes back to
     * ProfileActivity.onActivityResult. Every button dismisses the sheet.
     */
    class ChangeHeadBottomDialog extends BottomDialog {

        public ChangeHeadBottomDialog(Context context) {
            super(context);
        }

        @Override
        public View initView(LayoutInflater inflater, final DialogInterface dialog) {
            // Inflated with a null parent, so BottomDialog decides where the returned view is
            // placed.
            View view = inflater.inflate(R.layout.dialog_choose_photo_type, null);
            Button mBtnTakePhoto            = (Button) view.findViewById(R.id.btn_take_photo);
            Button mBtnChooseFromGallery    = (Button) view.findViewById(R.id.btn_choose_from_gallery);
            Button mBtnCancel               = (Button) view.findViewById(R.id.btn_cancel);

            mBtnTakePhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SelectPicUtil.getByCamera(ProfileActivity.this);
                    dialog.dismiss();
                }
            });
            mBtnChooseFromGallery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SelectPicUtil.getByAlbum(ProfileActivity.this);
                    dialog.dismiss();
                }
            });
            mBtnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            return view;
        }
    }
}
