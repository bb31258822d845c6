/*
 * Shows a user's blood pressure readings as a paged list with a status badge per reading, and lets
 * the user narrow the list by status from a drop-down menu. onCreate requests the first page, and
 * each further page is requested when the list scrolls to its bottom. Every response goes to
 * refreshHandler, which parses the JSON and tags each reading with a status through handleStatus.
 * It then appends the readings and either builds the adapter (first page) or re-runs the current
 * filter (later pages). The filter swaps mDataList for a filtered copy and keeps the full list in
 * mSearchList, so both fields stay in step across page loads.
 */
package com.bravetro.healthmate.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.bravetro.healthmate.R;
import com.bravetro.healthmate.bean.BloodPressueBean;
import com.bravetro.healthmate.service.EagleHealthService;
import com.bravetro.healthmate.service.ResultBean;
import com.bravetro.healthmate.util.DialogFactory;
import com.bravetro.healthmate.view.LoadMoreListView;
import com.bravetro.healthmate.view.LoadMoreListener;

import java.util.ArrayList;
import java.util.List;

public class BloodPressureRecordActivity extends Activity {
    /**
     * Grades are ordered by severity, so Math.max over two grades in handleStatus yields the worse
     * one.
     */
    public static final int GREEN = 1;
    public static final int PINK = 2;
    public static final int RED = 3;
    /**
     * These labels are the exact status strings written by handleStatus and compared by the
     * filter, so all three places must use the same text.
     */
    private static final String TYPE_ALL   = "全部";
    private static final String TYPE_NORMAL  = "正常";
    private static final String TYPE_NORMAL_HIGH = "偏高";
    private static final String TYPE_HIGH      = "高";
    
	private LoadMoreListView mListView;
	private RecordAdapter mAdapter;
	private BloodPressueBean bean;
	private Dialog mDialog = null;
	private TextView tv_noData;
	private RelativeLayout rlBar;
	private String userId;
	/**
	 * page is the next page index sent to the service; it starts at 1 and pageSize fixes how many
	 * readings each request asks for.
	 */
	private int page = 1, pageSize = 50;
	private TextView tvTitle;
	
	/**
	 * The list the adapter displays; after the first filter run it is replaced by the filtered
	 * copy, not the full data.
	 */
	private List<BloodPressueBean.ListData> mDataList = new ArrayList<BloodPressueBean.ListData>();
	/**
	 * Stays null until the first filter run, which points it at the full list; from then on new
	 * pages are appended here.
	 */
	private List<BloodPressueBean.ListData> mSearchList;
	private String currentType = TYPE_ALL; 	//记录当前选中菜单
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blood_pressure_record);
		// Sent unchanged in every page request.
		userId = getIntent().getStringExtra("userId");
		tvTitle=(TextView) findViewById(R.id.tvTitle);
		TextView txv_back = (TextView) findViewById(R.id.txv_back);
		txv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mListView = (LoadMoreListView) findViewById(R.id.listView);
		tv_noData = (TextView) findViewById(R.id.tv_noData);
		rlBar = (RelativeLayout) findViewById(R.id.rlBar);
		rlBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopupWindow();
			}
		});
		// The load-more listener fires when the list footer becomes visible, which drives the
		// paging in mLoadMoreListener.
		mListView.useDefaultLoadMore();
		mListView.setLoadMoreListener(mLoadMoreListener);
		// Loads page 1 behind a blocking dialog that refreshHandler dismisses when the reply
		// arrives.
		getData();

	}
    // 加载更多的 Listener
    // loadMore会在ListView底部显示的时候被回调
    private LoadMoreListener mLoadMoreListener = new LoadMoreListener() {
        public void onLoadMore() {
            mListView.postDelayed(new Runnable() {
                public void run() {
                    // page is advanced before the request; if the reply reports failure,
                    // refreshHandler steps it back so the same page is retried next time.
                    page++;
                    EagleHealthService.getInstance().getRecord(userId,
                            "1", String.valueOf(page),
                            String.valueOf(pageSize), refreshHandler);
                }
            }, 1000);
        }
    };
	/**
	 * Receives every page response on the main thread, both the first load and load-more, and
	 * branches on the page number the server reports rather than on the local counter.
	 */
	private Handler refreshHandler = new Handler() {
		public void handleMessage(Message msg) {
			System.out.println("获取返回数据成功！");
			// Clears the first-load dialog; on load-more replies it is already null, so this does
			// nothing.
			if (mDialog != null) {
				mDialog.dismiss();
				mDialog = null;
			}

			// msg.obj is expected to be a ResultBean whose result is the raw JSON string for one
			// page.
			ResultBean bean = (ResultBean) msg.obj;

			if (bean.isSuccess()) {
				String data = (String) bean.getResult();
				BloodPressureRecordActivity.this.bean = parseData(data);
				if (BloodPressureRecordActivity.this.bean != null) {
					BloodPressueBean.PageData pageData = BloodPressureRecordActivity.this.bean
							.getPageData();
					if (pageData != null) {
						int recordCount = pageData.getRecordcount();
						// 无数据
						if (recordCount == 0) {
							tv_noData.setVisibility(View.VISIBLE);
							mListView.setVisibility(View.GONE);

						} else {
							int currentPage = pageData.getPage();
							List<BloodPressueBean.ListData> dataList = pageData
									.getListData();
							// Statuses are assigned before the items join any list, so the filter
							// and getView can rely on them.
							if (dataList != null)
								handleStatus(dataList);
							// 第一页
							if (currentPage == 1) {
								if (dataList != null && dataList.size() > 0) {
									tv_noData.setVisibility(View.GONE);
									mListView.setVisibility(View.VISIBLE);
									mDataList.addAll(dataList);
									// The adapter is created only here, so the menu filters and
									// later pages do nothing until a non-empty first page has
									// arrived.
									mAdapter = new RecordAdapter(BloodPressureRecordActivity.this);
									mListView.setAdapter(mAdapter);
									boolean hasMore;
									// For example, with recordCount 120 and pageSize 50: after
									// page 1 the list holds 50 (more), after page 2 it holds 100
									// (more), and after page 3 it holds 120 (done).
									if (mDataList.size() >= recordCount) {
										hasMore = false;
									} else
										hasMore = true;
									// 通知ListView是否还有更多的数据
									mListView.loadMoreFinish(false, hasMore);
								} else {
									tv_noData.setVisibility(View.VISIBLE);
									mListView.setVisibility(View.GONE);

								}
							} else if (currentPage > 1) {
								// Once filtered, mDataList is only the shown copy: a page joins the full list.
								List<BloodPressueBean.ListData> allList = mSearchList != null ? mSearchList : mDataList;
								if (dataList != null && dataList.size() > 0) {
									allList.addAll(dataList);
									// The refresh shows the appended rows at once when no filter
									// has run yet and mDataList is the full list; the filter below
									// then replaces the list with matches for currentType.
									mAdapter.notifyDataSetChanged();
									//每次添加数据之后均按当前分类重新过滤显示内容
									mAdapter.getFilter().filter(currentType);
									
								}
								boolean hasMore;
								// The count is taken from the full list, not the filtered one, so
								// a narrow filter does not make paging stop early.
								if (allList.size() >= recordCount) {
									hasMore = false;
								} else
									hasMore = true;
								// 通知ListView是否还有更多的数据
								mListView.loadMoreFinish(false, hasMore);
							}
						}
					}
				}
			} else {
				Toast.makeText(BloodPressureRecordActivity.this, "获取数据失败",
						Toast.LENGTH_SHORT).show();
				mListView.loadMoreError(0, "获取数据失败");
				// Only later pages are rolled back; page 1 is never decremented below 1.
				if (page > 1)
					page--;
			}
			super.handleMessage(msg);
		}
	};

    //点击按钮，展出PopupWindow	
	private void showPopupWindow() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.popupwindow_pressure, null);
        LinearLayout pw_rl_type1 = (LinearLayout) contentView.findViewById(R.id.pw_rl_type1);
        LinearLayout pw_rl_type2 = (LinearLayout) contentView.findViewById(R.id.pw_rl_type2);
        LinearLayout pw_rl_type3 = (LinearLayout) contentView.findViewById(R.id.pw_rl_type3);
        LinearLayout pw_rl_type4 = (LinearLayout) contentView.findViewById(R.id.pw_rl_type4);
        // The last argument makes the popup focusable, so it takes key and touch input while
        // shown.
        final PopupWindow popupWindowData = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindowData.setTouchable(true);
        // Returning false lets touches reach the popup's own rows normally.
        popupWindowData.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        popupWindowData.setBackgroundDrawable(getResources().getDrawable(R.drawable.mmtitle_bg_alpha));
        popupWindowData.showAsDropDown(rlBar);
        pw_rl_type1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(popupWindowData != null){
                    popupWindowData.dismiss();
                }
                // With no adapter yet, the choice only closes the menu, and currentType is left
                // unchanged.
                if(mAdapter != null){
                	tvTitle.setText("血压记录");
                    mAdapter.getFilter().filter(TYPE_ALL);
                    currentType = TYPE_ALL;
                }
            }
        });
        pw_rl_type2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(popupWindowData != null){
                    popupWindowData.dismiss();
                }
                if(mAdapter != null){
                	tvTitle.setText("正常血压记录");
                    mAdapter.getFilter().filter(TYPE_NORMAL);
                    currentType = TYPE_NORMAL;
                }
            }
        });
        pw_rl_type3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(popupWindowData != null){
                    popupWindowData.dismiss();
                }
                if(mAdapter != null){
                	tvTitle.setText("偏高血压记录");
                    mAdapter.getFilter().filter(TYPE_NORMAL_HIGH);
                    currentType = TYPE_NORMAL_HIGH;
                }
            }
        });
        pw_rl_type4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(popupWindowData != null){
                    popupWindowData.dismiss();
                }
                if(mAdapter != null){
                	tvTitle.setText("高血压记录");
                    mAdapter.getFilter().filter(TYPE_HIGH);
                    currentType = TYPE_HIGH;
                }
            }
        });
    }

	private void getData() {
		showRequestDialog();
				EagleHealthService.getInstance().getRecord(userId, "1",
				String.valueOf(page), String.valueOf(pageSize), refreshHandler);

	}
	/**
	 * Reads mDataList directly, so every change to that field must be followed by
	 * notifyDataSetChanged to keep the list view consistent.
	 */
	public class RecordAdapter extends BaseAdapter  implements  Filterable {
		private LayoutInflater layoutInflater;
		private Context context;

		public RecordAdapter(Context context) {
			this.context = context;
			layoutInflater = LayoutInflater.from(context);
		}

		@Override
		public Filter getFilter() {
			Filter filter = new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					FilterResults results = new FilterResults();
					List<BloodPressueBean.ListData> resultList = new ArrayList<BloodPressueBean.ListData>();
	                // On the first run mSearchList takes the same reference as the full list;
	                // publishResults then gives mDataList a new list, so the two fields separate.
	                if(mSearchList == null){
	                    mSearchList = mDataList;
	                }
	                // A null constraint leaves values unset; every caller here passes one of the
	                // TYPE_ labels.
	                if(constraint == null){
	                    return results;
	                }
	                if(mSearchList != null && mSearchList.size() > 0){
	                    // The All label copies every reading into a new list instead of reusing
	                    // mSearchList, so a later swap of mDataList never aliases the full list.
	                    if(constraint.toString().equals(TYPE_ALL)){
	                        resultList.addAll(0, mSearchList);
	                    }else{
	                        for(BloodPressueBean.ListData pressureHistoryRecord : mSearchList){
	                            // Matching is exact string equality on the status set by
	                            // handleStatus; for example, the label 偏高 matches only readings
	                            // graded PINK.
	                            if(pressureHistoryRecord.getStatus().equals(constraint.toString())){
	                                resultList.add(pressureHistoryRecord);
	                            }
	                        }
	                    }
	                }
					results.values = resultList;
					results.count = resultList.size();
					return results;
				}

				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
					// Android's Filter calls this on the main thread after performFiltering has
					// run in the background, so the swap and the refresh happen on the UI thread.
					mDataList = (List<BloodPressueBean.ListData>) results.values;
					mAdapter.notifyDataSetChanged();
				}
	        };
	        return filter;
		}
		@Override
		public int getCount() {
			return mDataList.size();
		}

		@Override
		public Object getItem(int position) {
			return mDataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Zujian zujian = null;
			// Recycled rows carry their view holder in the tag, so the findViewById lookups run
			// only once per inflated row.
			if (convertView == null) {
				zujian = new Zujian();
				convertView = layoutInflater.inflate(
						R.layout.record_item_layout, null);
				zujian.tvTime = (TextView) convertView
						.findViewById(R.id.tvTime);
				zujian.ring = (ImageView) convertView.findViewById(R.id.ring);
				zujian.titleHigh = (TextView) convertView
						.findViewById(R.id.titleHigh);
				zujian.titleLow = (TextView) convertView
						.findViewById(R.id.titleLow);
				zujian.titleHeart = (TextView) convertView.findViewById(R.id.titleHeart);
				zujian.tvHighPress = (TextView) convertView
						.findViewById(R.id.tvHighPress);
				zujian.tvLowPress = (TextView) convertView
						.findViewById(R.id.tvLowPress);
				zujian.tvHeartBeat = (TextView) convertView
						.findViewById(R.id.tvHeartBeat);
				zujian.tvStatus = (TextView) convertView
						.findViewById(R.id.tvStatus);
				
				convertView.setTag(zujian);
			} else {
				zujian = (Zujian) convertView.getTag();
			}
			BloodPressueBean.ListData record = mDataList.get(position);
			// The space-to-newline swap is written back into the record, so later calls for the
			// same row find no spaces and leave the text as it is.
			if (!TextUtils.isEmpty(record.getRptTime())) {
				//在空格处换行
				record.setRptTime(record.getRptTime().replace(' ', '\n'));
				zujian.tvTime.setText(record.getRptTime());
			}
			zujian.tvHighPress.setText(record.getHighLevel());
			zujian.tvLowPress.setText(record.getLowLevel());
			zujian.tvHeartBeat.setText(record.getHeartRate());
			// The badge colour and text follow the status: yellow for 偏高, red for 高, green for 正常.
			switch (record.getStatus()) {

			case "偏高":
				zujian.ring.setImageResource(R.drawable.ring_yellow);
				zujian.tvStatus.setBackgroundResource(R.drawable.btn_corner_yellow);
				zujian.tvStatus.setText("偏高");
				break;

			case "高":
				zujian.ring.setImageResource(R.drawable.ring_red);
				zujian.tvStatus.setBackgroundResource(R.drawable.btn_corner_red);
				zujian.tvStatus.setText("高");
				break;
			case "正常":
				zujian.ring.setImageResource(R.drawable.ring_green);
				zujian.tvStatus.setBackgroundResource(R.drawable.btn_corner_green);
				zujian.tvStatus.setText("正常");
				break;
			// Reached when a status matches none of the three labels; the ring and badge stay
			// green and the text shows a dash.
			default:
				//异常数据
				zujian.ring.setImageResource(R.drawable.ring_green);
				zujian.tvStatus.setBackgroundResource(R.drawable.btn_corner_green);
				zujian.tvStatus.setText("-");
				break;
			}
			return convertView;
		}

		public final class Zujian {
			public TextView tvTime;
			public ImageView ring;
			public TextView titleHigh;
			public TextView titleLow;
			public TextView titleHeart;
			public TextView tvHighPress;
			public TextView tvLowPress;
			public TextView tvHeartBeat;
			public TextView tvStatus;

		}
	}

	/**
	 * Sets each reading's status from the worse of its systolic and diastolic grades, changing the
	 * list items in place.
	 */
	private void handleStatus(List<BloodPressueBean.ListData> dataList) {
		for (int i = 0; i < dataList.size(); i++) {
			int highGrade = GREEN;
			int lowGrade = GREEN;
			int status;
			String highStr = dataList.get(i).getHighLevel();
			String lowStr = dataList.get(i).getLowLevel();
			// A missing value keeps its grade at GREEN, so only the other value can raise the
			// status.
			if (highStr != null) {
				double highLevel = Double.parseDouble(highStr);

				// A fractional value between two bands, such as 119.5, matches no branch and keeps
				// the initial GREEN.
				if (highLevel <= 119) {
					highGrade = GREEN;
				} else if (highLevel >= 120 && highLevel <= 139) {
					highGrade = PINK;
				} else if (highLevel >= 140) {
					highGrade = RED;
				}
			}
			if (lowStr != null) {
				double lowLevel = Double.parseDouble(lowStr);

				if (lowLevel <= 79) {
					lowGrade = GREEN;
				} else if (lowLevel >= 80 && lowLevel <= 89) {
					lowGrade = PINK;
				} else if (lowLevel >= 90) {
					lowGrade = RED;
				}
			}
			// For example, high 135 gives PINK and low 92 gives RED, so max(2, 3) = 3 and the
			// status becomes 高.
			status = Math.max(highGrade, lowGrade);
			switch (status) {
			case PINK:
				dataList.get(i).setStatus("偏高");
				break;
			case RED:
				dataList.get(i).setStatus("高");
				break;
			case GREEN:
				dataList.get(i).setStatus("正常");
				break;

			}

		}

	}

	/**
	 * Closes and releases the request dialog when one is showing, and does nothing otherwise.
	 */
	private void dissmissRequestDialog() {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
	}

	/**
	 * Any earlier dialog is closed first, so only one is shown; it cannot be cancelled, so the
	 * user waits until refreshHandler dismisses it.
	 */
	private void showRequestDialog() {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
		mDialog = DialogFactory.creatRequestDialog(this, "正在发送请求...");
		mDialog.setCancelable(false);
		mDialog.show();
	}

	/**
	 * Maps the page JSON onto the bean with Gson; refreshHandler treats a null result as having
	 * nothing to show.
	 */
	protected BloodPressueBean parseData(String data) {
		return new Gson().fromJson(data, BloodPressueBean.class);
	}
}
