/*
 * Collects a new order (name, phone, service time, fee, notes and address) and passes it to
 * ConfirmOrderActivity. The address and coordinates start from one high-accuracy AMap fix made
 * with the view, and a MapActivity result can replace them. The fee, notes and time are set
 * through dialogs and a date-time picker that write into the fragment's fields. SubmitOrder reads
 * those fields and the screen text, checks the name and phone, then sends everything as intent
 * extras. Results from either started activity come back to onActivityResult, which switches on
 * the result code.
 */
package com.example.dragon.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.qqtheme.framework.picker.DateTimePicker;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.example.dragon.untis.MyToast;
import com.example.dragon.untis.ToastUtil;
import com.example.dragon.untis.Zuobiao;
import com.example.dragon.xmf.ConfirmOrderActivity;
import com.example.dragon.xmf.MapActivity;
import com.example.dragon.xmf.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OrderFragment extends Fragment {
    private EditText mnameEdit, mtelEdit;
    private Button msubBtn;
    private RelativeLayout mDateLinear;
    private TextView mdateText, mfeeText, maddressText;
    private LinearLayout mfee_layout;
    private RelativeLayout mremidRlatv, maddresLayout;
    /**
     * mFeeStr starts at "0" and is sent as fee. mremindStr is sent twice, as remind and as
     * message.
     */
    private String mFeeStr = "0", mattentionStr = "", mremindStr = "";
    public AMapLocationClient mLocationClient = null;
    public AMapLocationClientOption mLocationOption = null;
    public String ADDRESS = "";
    /**
     * Coordinates are kept as decimal strings and stay empty until the fix or MapActivity supplies
     * them. SubmitOrder sends the label's text as the address, not ADDRESS.
     */
    public String lng = "";
    public String lat = "";
    /**
     * Set by SubmitOrder: "1" when the label reads "现在", otherwise the label text itself.
     */
    private String mdateStr;

    public AMapLocationListener mLocationListener = new AMapLocationListener() {

        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            // A null fix is ignored and leaves the address label as it was.
            if (aMapLocation != null) {
                if (aMapLocation.getErrorCode() == 0) {
                    // The parts are joined with no separators between them.
                    ADDRESS = aMapLocation.getCity() + aMapLocation.getDistrict() + aMapLocation.getStreet() + aMapLocation.getStreetNum();
                    maddressText.setText(ADDRESS);
                    lat = "" + aMapLocation.getLatitude();
                    lng = "" + aMapLocation.getLongitude();
                    // Also written as doubles into Zuobiao's static fields, which outlive this
                    // view.
                    Zuobiao.lat = aMapLocation.getLatitude(); Zuobiao.lng = aMapLocation.getLongitude();

                } else {   //定位失败时，可通过ErrCode（错误码）信息来确定失败的原因，errInfo是错误信息
                    Log.e("AmapError", "location Error, ErrCode:" + aMapLocation.getErrorCode() + ", errInfo:" + aMapLocation.getErrorInfo());
                    // SubmitOrder compares the label with this exact text to refuse submission.
                    maddressText.setText("定位失败");
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_order, null);
        initControls(view);
        initLocation();
        return view;
    }

    @Override
    public void onDestroyView() {
        // Each view makes its own location client, so it is released with the view.
        mLocationClient.onDestroy();
        super.onDestroyView();
    }

    private void initControls(View view) {
        mnameEdit = (EditText) view.findViewById(R.id.nameEdit);
        mtelEdit = (EditText) view.findViewById(R.id.telEdit);
        msubBtn = (Button) view.findViewById(R.id.submitBtn);
        mDateLinear = (RelativeLayout) view.findViewById(R.id.timeRat);//时间选着
        mdateText = (TextView) view.findViewById(R.id.date_text);
        mfee_layout = (LinearLayout) view.findViewById(R.id.fee_linear);
        mfeeText = (TextView) view.findViewById(R.id.fee_text);
        mremidRlatv = (RelativeLayout) view.findViewById(R.id.remind_relat);
        maddresLayout = (RelativeLayout) view.findViewById(R.id.orderAdressRelat);
        maddressText = (TextView) view.findViewById(R.id.oradressText);
        maddresLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), MapActivity.class);
                // MapActivity and ConfirmOrderActivity are both started with request code 0, so
                // onActivityResult tells them apart only by the result they return.
                startActivityForResult(intent, 0);

            }
        });
        msubBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SubmitOrder();

            }
        });
        mfee_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog();

            }
        });
        mDateLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                simpleClicked();

            }
        });
        mremidRlatv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditAttention("2");

            }
        });
        view.findViewById(R.id.attention_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditAttention("1");
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("Mapaddress", "data" + data);
        // RESULT_CANCELED is also 0, so a cancelled activity lands in case 0 with null data and is
        // skipped by the null check.
        switch (resultCode) {
            case 0:
                if (data != null) {
                    Log.i("Mapaddress", "data" + data.toString());
                    // lng and lat are taken even when the returned address is empty; only the
                    // address label and ADDRESS are kept as they were then.
                    String Mapaddress = data.getExtras().getString("Mapaddress");
                    lng = data.getExtras().getString("lng");
                    lat = data.getExtras().getString("lat");
                    Log.i("Mapaddress", lat + "Mapaddress:" + Mapaddress);
                    if(!"".equals(Mapaddress)){
                        ADDRESS = data.getExtras().getString("Mapaddress");
                    maddressText.setText(Mapaddress);
                }}
                break;
            case 1:
                // Result 1 checks the host's rb_seconde button.
                RadioButton radioButton = (RadioButton) getActivity().findViewById(R.id.rb_seconde);
                radioButton.setChecked(true);
                break;
            case 2:
                //处理通知栏
                ToastUtil.show(getContext(), "通知栏");
                break;
            default:
                break;
        }
    }

    /*
      * 初始化定位
      */
    private void initLocation() {
        //初始化定位参数
        mLocationOption = new AMapLocationClientOption();

        //初始化client
        mLocationClient = new AMapLocationClient(getContext());
        //设置定位回调监听
        mLocationClient.setLocationListener(mLocationListener);
        //初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为Hight_Accuracy高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置是否返回地址信息（默认返回地址信息）
        mLocationOption.setNeedAddress(true);
        //设置是否只定位一次,默认为false
        mLocationOption.setOnceLocation(true);
        //设置是否强制刷新WIFI，默认为强制刷新
        mLocationOption.setWifiActiveScan(false);
        //设置是否使用缓存定位
        mLocationOption.setLocationCacheEnable(false);
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        //启动定位
        mLocationClient.startLocation();
    }

    /*

    **订单提交
     */
    private void SubmitOrder() {

        // Only this exact failure text blocks submission; any other label text passes, including
        // whatever shows before the fix arrives.
        if (maddressText.getText().equals("定位失败")) {
            ToastUtil.show(getContext(), "请重新启动app");
        } else {

            String name = mnameEdit.getText().toString();

            String tel = mtelEdit.getText().toString();
            if (mdateText.getText().toString().equals("现在")) {
                mdateStr = "1";
            } else {
                mdateStr = mdateText.getText().toString();
            }
            // Both fields must be non-empty; text made only of spaces counts as filled.
            if (name.equals("") || tel.equals("")) {
                new MyToast(getContext(), "请输入完整信息", 2);
            } else {
                // The phone must pass matchPhone before the confirm screen opens; otherwise only a
                // toast is shown.
                if (matchPhone(tel)) {
                    Intent intent = new Intent(getContext(), ConfirmOrderActivity.class);
                    intent.putExtra("name", name);
                    intent.putExtra("worktime", mdateStr);
                    intent.putExtra("mobile", tel);
                    // The label's CharSequence is sent, which is either the fix address or the map
                    // pick.
                    intent.putExtra("address", maddressText.getText());
                    intent.putExtra("fee", mFeeStr);
                    intent.putExtra("matter", mattentionStr);
                    intent.putExtra("remind", mremindStr);
                    intent.putExtra("message", mremindStr);
                    intent.putExtra("lng", lng);
                    intent.putExtra("lat", lat);
                    startActivityForResult(intent, 0);
                } else {
                    new MyToast(getContext(), "手机号各式不正确", 2);
                }


            }
        }

    }


    /*
  **时间选择
   */
    private void simpleClicked() {
        // Today's year, month and day are formatted as separate strings and parsed back to ints
        // for the picker's start date.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy");
        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
        String year = formatter.format(curDate);
        SimpleDateFormat formatterDis = new SimpleDateFormat("MM");
        String month = formatterDis.format(curDate);
        SimpleDateFormat formatter2 = new SimpleDateFormat("dd");
        String day = formatter2.format(curDate);


        DateTimePicker picker = new DateTimePicker(getActivity(), 3);

        // Selectable dates run from today to 11-11 of next year, and times from 9:00 to 20:30.
        picker.setDateRangeStart(Integer.parseInt(year), Integer.parseInt(month), Integer.parseInt(day));
        picker.setDateRangeEnd(Integer.parseInt(year) + 1, 11, 11);
        picker.setPressedTextColor(getResources().getColor(R.color.styleColor));
        picker.setCancelTextColor(Color.RED);
        picker.setDividerColor(Color.RED);
        picker.setSubmitTextColor(Color.RED);
        picker.setTextColor(Color.RED);
        picker.setDividerColor(Color.RED);
        picker.setTopLineColor(getResources().getColor(R.color.styleColor));
        picker.setTimeRangeStart(9, 0);
        picker.setTimeRangeEnd(20, 30);
        picker.setOnDateTimePickListener(new DateTimePicker.OnYearMonthDayTimePickListener() {
            @Override
            public void onDateTimePicked(String year, String month, String day, String hour, String minute) {

                // The label becomes "year-month-day hour:minute", and SubmitOrder sends that text
                // as worktime.
                mdateText.setText(year + "-" + month + "-" + day + " " + hour + ":" + minute);

            }
        });
        picker.show();

    }


    /*
    * **代驾注意事项
    * */
    public void EditAttention(final String flag) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();//使用getLayoutInflater()方法获取实例
        View layout = layoutInflater.inflate(R.layout.attention_layout, null);//加载布局
        final EditText attEdit = (EditText) layout.findViewById(R.id.att_Edit);//找到布局中EditText的id
        TextView canl = (TextView) layout.findViewById(R.id.ocanleText);
        TextView succ = (TextView) layout.findViewById(R.id.osuccText);
        TextView att_Text = (TextView) layout.findViewById(R.id.att_Text);
        // With flag "1", the field is disabled and shows the fixed pricing text whatever
        // mattentionStr holds. Any other flag edits the remark, prefilled with mremindStr when
        // that is non-empty.
        if (flag.equals("1")) {
            if ("".equals(mattentionStr)) {
                attEdit.setEnabled(false);
                attEdit.setText("起步价50元/2小时,超出加收20元/小时");
            } else {
                attEdit.setEnabled(false);
                attEdit.setText("起步价50元/2小时,超出加收20元/小时");
            }

        } else {
            att_Text.setText("订单备注");
            if (!"".equals(mremindStr)) {
                attEdit.setText(mremindStr);
            }
        }

        builder.setView(layout);
        final AlertDialog dlg = builder.create();

        succ.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {
                // OK stores the field's text, and cancel discards it. With flag "1", the disabled
                // field still holds the pricing text, so mattentionStr becomes that text.
                if (flag.equals("1")) {
                    mattentionStr = attEdit.getText().toString();
                } else {
                    mremindStr = attEdit.getText().toString();
                }


                dlg.dismiss();//将该弹出框隐藏
            }

        });
        canl.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {
                dlg.dismiss();//将该弹出框隐藏
            }
        });
        dlg.show();

    }

    /*
    dialog设置费用
     */
    public void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();//使用getLayoutInflater()方法获取实例
        View layout = layoutInflater.inflate(R.layout.fee_layout, null);//加载布局
        RadioGroup radioGroup = (RadioGroup) layout.findViewById(R.id.fee_radio_group);
        final EditText feeEdit = (EditText) layout.findViewById(R.id.fee_Edit);//找到布局中EditText的id

        TextView canl = (TextView) layout.findViewById(R.id.canleText);
        TextView succ = (TextView) layout.findViewById(R.id.succText);

        // The chosen preset is written at once; cancelling puts back the fee that the label shows.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Ids not listed here leave mFeeStr as it was.
                switch (i) {
                    case R.id.first_rb:
                        mFeeStr = "10";
                        break;
                    case R.id.two_rb:
                        mFeeStr = "20";
                        break;
                    case R.id.three_rb:
                        mFeeStr = "50";
                        break;
                }

            }
        });
        builder.setView(layout);
        final AlertDialog dlg = builder.create();
        builder.setTitle("");

        succ.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {
                // An empty box keeps the preset or the earlier fee, and typed text replaces any
                // preset. For example, picking 20 and then typing 35 gives 35. Typed text is not
                // checked to be a number.
                if (feeEdit.getText().toString().equals("")) {
                    mfeeText.setText(mFeeStr);
                } else {
                    mFeeStr = feeEdit.getText().toString();
                    mfeeText.setText(mFeeStr);
                }

                dlg.dismiss();//将该弹出框隐藏
            }

        });
        canl.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {
                mFeeStr = mfeeText.getText().toString();
                dlg.dismiss();//将该弹出框隐藏
            }
        });
        dlg.show();
    }

    /*
   * 手机号测试方法
   * */
    private boolean matchPhone(String str) {
        // Matches exactly 11 digits starting with 13x, 15x, 18x, 145, 147, 170, 176, 177 or 178.
        // For example, "15900000000" matches, while a leading "+86" or a 16x start fails.
        Pattern p = Pattern.compile("^((1[358][0-9])|(14[57])|(17[0678]))\\d{8}$"); // 验证手机号
        Matcher m = p.matcher(str);
        return m.matches();
    }


}
