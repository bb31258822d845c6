/*
 * Shows a searchable list of people returned by a request for a day window and sort order, with
 * their blood pressure readings. getData clears the list and shows a progress dialog that can't be
 * cancelled. It then runs request on an IO thread and delivers the response on the main thread
 * into mData, which SignPeopleAdapter renders. EventBus messages carry either the search text
 * (type 1), reapplied through the adapter's filter, or a sort change (type 2), which reloads only
 * when its pager position matches tabPos. The EventBus registration, the view bindings and the
 * dialog are all released when the view is destroyed.
 */
package com.bravetro.healthmate.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.bravetro.healthmate.R;
import com.bravetro.healthmate.bean.DataEvent;
import com.bravetro.healthmate.bean.SignResponse;
import com.bravetro.healthmate.network.Network;
import com.bravetro.healthmate.util.ConstantUtil;
import com.bravetro.healthmate.util.DialogFactory;
import com.bravetro.healthmate.util.SessionUtil;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SignMeasureFragment extends BaseFragment {

  //正常
  public static final int GREEN = 1;
  /**
   * GREEN, PINK and RED rise with severity, so Math.max over the two readings in convert picks the
   * worse class.
   */
  public static final int PINK = 2;
  public static final int RED = 3;

  @BindView(R.id.editDays) EditText editDays;
  @BindView(R.id.tvShowCount) TextView tvShowCount;
  @BindView(R.id.recyclerView)RecyclerView mRecyclerView;
  private SignPeopleAdapter mAdapter;
  Unbinder unbinder;

  private Dialog mDialog = null;
  /**
   * The same list object is handed to the adapter, so clearing or filling it changes what the
   * adapter shows after notifyDataSetChanged.
   */
  private List<SignResponse.SignPeople> mData = new ArrayList<>();
  /**
   * Set on the first filtering to whatever list mData then references; later filters search that
   * list even after publishResults points mData elsewhere.
   */
  private List<SignResponse.SignPeople> mSearchList;

  /**
   * Day window sent with each request; starts at "7" and changes only through the submit button.
   */
  private String days="7";
  //排序方式
  private int sortType = 1;
  private String filterContent = "";

  @Nullable @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_sign_unmeasure, container, false);
    // Views must be bound before initView touches mRecyclerView and editDays; the unbinder is
    // released in onDestroyView.
    unbinder = ButterKnife.bind(this, view);
    initView(inflater);
    // Registered here and unregistered in onDestroyView, so search and sort events arrive only
    // while the view exists.
    EventBus.getDefault().register(this);
    return view;
  }

  private void initView(LayoutInflater inflater) {
    mAdapter = new SignPeopleAdapter(R.layout.item_sign_people, mData);
    // The empty view is inflated against the list's parent for its layout params but not attached;
    // the adapter shows it when it has no rows.
    View view  = inflater.inflate(R.layout.empty_view, (ViewGroup) mRecyclerView.getParent(),false);
    mAdapter.setEmptyView(view);
    //设置固定大小
    mRecyclerView.setHasFixedSize(true);
    //创建线性布局
    LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(),
        LinearLayoutManager.VERTICAL, false);
    //垂直方向
    //给RecyclerView设置布局管理器
    mRecyclerView.setLayoutManager(mLayoutManager);
    mRecyclerView.setAdapter(mAdapter);
    editDays.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        // Consumes the Enter key so the days box does nothing on Enter; a reload happens only
        // through tvSubmitDay.
        if (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
          return true;
        }
        return false;
      }
    });
  }

  @OnClick(R.id.tvSubmitDay) public void onViewClicked(View view) {
    switch (view.getId()) {
      case R.id.tvSubmitDay:
        String day = editDays.getText().toString().trim();
        // Submitting the current value again is ignored: with days at "7", entering "7" does
        // nothing, while "30" reloads. The text is trimmed but not otherwise checked, so an empty
        // box is sent as well.
        if (day.equals(days)) {
          return;
        }
        days = day;
        getData();
        break;
    }
  }

  private void getData() {
    showRequestDialog();
    // Old rows are dropped and redrawn before the request so stale people don't show while
    // loading.
    mData.clear();
    mAdapter.getData().clear();
    mAdapter.notifyDataSetChanged();
    // Bound until DESTROY_VIEW so the callbacks stop once the views are unbound.
    request(days, sortType)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
        .subscribe(new Consumer<SignResponse>() {
          @Override
          public void accept(SignResponse response) throws Exception {
            dissmissRequestDialog();
            // Any type other than "ok" is reported as a failure and leaves the list empty.
            if (response.getType().equals("ok")) {
              // The count shown here is the total received; the filter run just below replaces it
              // with the number of rows matching filterContent.
              tvShowCount.setText("测量人数：" + response.getCount());
              mData.addAll(response.getListdata());
              mAdapter.notifyDataSetChanged();
              // Reapplies the last search text so a reload keeps the current search.
              mAdapter.getFilter().filter(filterContent);
            }else{
              ToastUtils.showShort("获取数据失败");
            }
          }
        }, new Consumer<Throwable>() {
          @Override
          public void accept(Throwable throwable) throws Exception {
            dissmissRequestDialog();
            ToastUtils.showShort("获取数据失败：" + throwable.getMessage());
          }
        });
  }

  /**
   * The list request; SignUnmeasureFragment asks for the unmeasured people instead.
   */
  protected Observable<SignResponse> request(String days, int sortType) {
    return Network.getApi().registered(SessionUtil.username, days, sortType);
  }

  /**
   * Pager position in SignFragment whose sort events reload this list.
   */
  protected int tabPos() {
    return 1;
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMessageEvent(DataEvent event) {
    Bundle bundle = event.getBundle();
    switch (event.getType()) {
      case 1:
        if (bundle == null) {
          return;
        }
        // The text is remembered in filterContent so the next reload filters with it too.
        String content = bundle.getString("extra_content");
        filterContent = content;
        if (mAdapter != null) {
          if (content.isEmpty()) {
            mAdapter.getFilter().filter("");
          } else {
            mAdapter.getFilter().filter(content);
          }
        }
        break;
      case 2:
        if (bundle == null) {
          return;
        }
        int pos = bundle.getInt("extra_pos", 0);
        // Only the event for this list's pager position (1 here) reloads it.
        if (pos != tabPos()) {
          return;
        }
        // A missing sort value falls back to 1, the same default as sortType.
        sortType = bundle.getInt("extra_sort", 1);
        getData();
        break;
      default:
        break;
    }
  }

  @Override protected void lazyLoad() {
    // The first load uses the defaults, days "7" and sortType 1.
    getData();
  }

  /**
   * 判断某个时间是否是今天
   */
  private boolean isToday(String data) {
    // True only when data parses as "yyyy-MM-dd HH:mm:ss" and its calendar day equals today's in
    // the default time zone; a parse failure returns false.
    boolean result = false;
    SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
    try {
      Date d = dataFormat.parse(data);
      //得到当前日期
      Date curDate = new Date();
      if (null != d && dayFormat.format(curDate).equals(dayFormat.format(d))) {
        result = true;
      }
    } catch (ParseException e) {
      e.printStackTrace();
    }
    return result;
  }

  /**
   * Renders one row per person and filters by substring on name, serial tag or card number.
   */
  public class SignPeopleAdapter extends BaseQuickAdapter<SignResponse.SignPeople, BaseViewHolder>
      implements Filterable {

    public SignPeopleAdapter(int layoutResId,
        @Nullable List<SignResponse.SignPeople> data) {
      super(layoutResId, data);
    }

    @Override protected void convert(BaseViewHolder helper,
        SignResponse.SignPeople item) {

      helper.setText(R.id.tvName, "姓名：" + item.getName());
      helper.setText(R.id.tvCardNum, "卡号：" + item.getCardNo());
      helper.setText(R.id.tvPhone, "联系方式：" + item.getPhone());
      helper.setText(R.id.tvAddress, "家庭地址：" + item.getAddress());
      helper.setText(R.id.tvBelongAddress, "归属单位：" + item.getCity());
      helper.setText(R.id.tv_SerialTag, item.getSerialTag());
      // Both branches set visibility because rows are recycled; without the else a reused row
      // would keep the previous person's icon. A serial tag starting with "A" shows ivBindDevice.
      if (!TextUtils.isEmpty(item.getSerialTag()) && item.getSerialTag().startsWith("A")) {
        helper.setVisible(R.id.ivBindDevice, true);
      } else {
        helper.setVisible(R.id.ivBindDevice, false);
      }
      if (!TextUtils.isEmpty(item.getRemark())) {
        helper.setVisible(R.id.ivBuild, true);
      } else {
        helper.setVisible(R.id.ivBuild, false);
      }
      helper.setText(R.id.tvTime, item.getTime());
      helper.setText(R.id.tvHighPress, item.getHighLevel());
      helper.setText(R.id.tvLowPress, item.getLowLevel());
      helper.setText(R.id.tvHeartBeat, item.getHeartRate());
      String dateDiff = item.getDateDiff();
      String time = item.getTime();
      // The "new" badge shows when dateDiff is "0" or the time falls on today. Its colour uses its
      // own limits: at 135/85 the badge is red because 135 exceeds 130, while the text colour
      // below is pink. Missing or unparseable readings hide it.
      if ((!TextUtils.isEmpty(dateDiff) && dateDiff.equals("0")) || (!TextUtils.isEmpty(time) && isToday(time))) {
        try {
          double high = Double.parseDouble(item.getHighLevel());
          double low = Double.parseDouble(item.getLowLevel());
          if (high > 130 || low > 90) {
            helper.setImageResource(R.id.ivNew, R.drawable.new_red);
          } else {
            helper.setImageResource(R.id.ivNew, R.drawable.new_green);
          }
          helper.setVisible(R.id.ivNew, true);
        } catch (NumberFormatException | NullPointerException e) {
          e.printStackTrace();
          helper.setVisible(R.id.ivNew, false);
        }
      } else {
        helper.setVisible(R.id.ivNew, false);
      }

      // Each reading is classed on its own: systolic up to 119 green, 120 to 139 pink, 140 and up
      // red; diastolic up to 79 green, 80 to 89 pink, 90 and up red. A missing or unparseable
      // reading, or one between bands such as 119.5, stays green.
      int color = GREEN;
      String high = item.getHighLevel();
      String low = item.getLowLevel();
      int highType = GREEN;
      int lowType = GREEN;
      if (high != null) {
        try {
          double highValue = Double.parseDouble(high);
          if (highValue <= 119) {//第一类
            highType = GREEN;
          } else if (highValue >= 120 && highValue <= 139) {//第二类
            highType = PINK;
          } else if (highValue >= 140) {//第三类或者更高
            highType = RED;
          }
        } catch (NumberFormatException e) {
          e.printStackTrace();
        }
      }
      if (low != null) {
        try {
          double lowValue = Double.parseDouble(low);
          if (lowValue <= 79) {//第一类
            lowType = GREEN;
          } else if (lowValue >= 80 && lowValue <= 89) {//第二类
            lowType = PINK;
          } else if (lowValue >= 90) {//第三类或者更高
            lowType = RED;
          }
        } catch (NumberFormatException e) {
          e.printStackTrace();
        }
      }
      // The worse class wins: 125/92 gives PINK and RED, so both values turn red.
      color = Math.max(highType, lowType);
      switch (color) {
        case GREEN:
          helper.setTextColor(R.id.tvHighPress, Color.parseColor("#92D051"));
          helper.setTextColor(R.id.tvLowPress, Color.parseColor("#92D051"));
          break;
        case PINK:
          helper.setTextColor(R.id.tvHighPress, Color.parseColor("#FFC003"));
          helper.setTextColor(R.id.tvLowPress, Color.parseColor("#FFC003"));
          break;
        case RED:
          helper.setTextColor(R.id.tvHighPress, Color.parseColor("#FF0200"));
          helper.setTextColor(R.id.tvLowPress, Color.parseColor("#FF0200"));
          break;
      }
      // Tapping a row opens ChooseDialogFragment for that person through the activity's fragment
      // manager.
      helper.itemView.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View view) {

          ChooseDialogFragment fragment = ChooseDialogFragment.newInstance(item);
          fragment.show(getActivity().getSupportFragmentManager(), "dialog");
        }
      });
    }

    @Override public Filter getFilter() {
      return new Filter() {
        @Override protected FilterResults performFiltering(CharSequence charSequence) {
          FilterResults results = new FilterResults();
          List<SignResponse.SignPeople> list = new ArrayList<>();
          if(mSearchList == null){
            mSearchList =mData;
          }

          // Only a non-null query builds a result list; contains is case-sensitive, and an empty
          // query matches every person with at least one non-null searched field.
          if (charSequence != null) {
            if (mSearchList != null && mSearchList.size() > 0) {
              for (SignResponse.SignPeople people : mSearchList) {
                if ((people.getName() != null && people.getName().contains(charSequence.toString()))
                    || (people.getSerialTag() != null && people.getSerialTag().contains(charSequence.toString()))
                    || (people.getCardNo() != null && people.getCardNo().contains(charSequence.toString()))) {
                  list.add(people);
                }
              }
            }
            results.values = list;
            results.count = list.size();
          }
          return results;
        }

        @Override protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
          // Shows the number of matches and points mData at the filtered list before redrawing.
          tvShowCount.setText("显示人数：" + filterResults.count);
          mData = (ArrayList<SignResponse.SignPeople>) filterResults.values;
          notifyDataSetChanged();
        }
      };
    }
  }

  private void showRequestDialog() {
    // Dismissing any earlier dialog first keeps at most one request dialog referenced by mDialog.
    if (mDialog != null) {
      mDialog.dismiss();
      mDialog = null;
    }
    mDialog = DialogFactory.creatRequestDialog(getActivity(), ConstantUtil.TIP_QUERYING);
    // Not cancelable, so the user waits; both request callbacks, or the end of the view, dismiss it.
    mDialog.setCancelable(false);
    mDialog.show();
  }

  //隐藏对话框
  private void dissmissRequestDialog() {
    if (mDialog != null) {
      mDialog.dismiss();
      mDialog = null;
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    unbinder.unbind();
    EventBus.getDefault().unregister(this);
    // The request stops delivering at DESTROY_VIEW, so its callbacks can no longer dismiss the
    // dialog; it is dismissed here instead.
    dissmissRequestDialog();
  }

  @Override public void onDestroy() {
    super.onDestroy();
    // Called again in onDestroy; the null check in dissmissRequestDialog makes the second call do
    // nothing.
    dissmissRequestDialog();
  }
}
