/*
 * Shows one user's blood-sugar records as a paged list that can be narrowed by status. onCreate
 * asks EagleHealthService for page 1, and refreshHandler receives each page. The handler
 * classifies the readings through handleStatus, appends them and tells LoadMoreListView whether
 * more pages remain; scrolling to the end triggers the next page. RecordAdapter reads mDataList,
 * which its Filter replaces with the subset for the chosen status while mSearchList keeps the
 * complete list. currentType remembers that choice so that newly loaded pages are filtered the
 * same way.
 */
package com.bravetro.healthmate.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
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
import com.bravetro.healthmate.bean.BloodSugarBean;
import com.bravetro.healthmate.service.EagleHealthService;
import com.bravetro.healthmate.service.ResultBean;
import com.bravetro.healthmate.util.DialogFactory;
import com.bravetro.healthmate.view.LoadMoreListView;
import com.bravetro.healthmate.view.LoadMoreListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 血糖记录
 */
public class BloodSugarRecordActivity extends Activity {

	/**
	 * Taken from the launching intent's "userId" extra and sent with every getRecord request.
	 */
	private String userId;
	private BloodSugarBean bean;
	private LoadMoreListView mListView; 
	private RecordAdapter mAdapter;
	/**
	 * Stays null until the first filter run, then holds the complete unfiltered list that later
	 * filters and page appends work from, while mDataList becomes only the shown subset.
	 */
	private List<BloodSugarBean.ListData> mSearchList;
	private TextView tv_noData;
	private Dialog mDialog = null;
	private RelativeLayout rlBar;
	private TextView tvTitle;
	private final static String TYPE_ALL = "全部";
	private final static String TYPE_NORMAL = "正常";
	private final static String TYPE_HIGH = "高";
	 
	/**
	 * Number of the latest requested page: starts at 1, is raised before each load-more request
	 * and lowered again when that request fails, so a retry asks for the same page.
	 */
	private int page = 1;
	private int pageSize = 50;//获取50条数据
	private List<BloodSugarBean.ListData> mDataList = new ArrayList<BloodSugarBean.ListData>();
	
	/**
	 * The last filter chosen from the popup; it is reapplied after each appended page so new rows
	 * obey the same filter.
	 */
	private String currentType = TYPE_ALL;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blood_sugar_record);
		
		userId = getIntent().getStringExtra("userId");	
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		
		final TextView txv_back=(TextView) findViewById(R.id.txv_back);
		txv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mListView = (LoadMoreListView)findViewById(R.id.listView);
		tv_noData = (TextView)findViewById(R.id.tv_noData);
		rlBar=(RelativeLayout)findViewById(R.id.rlBar);
		rlBar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showPopupWindow();
			}
		});

		mListView.useDefaultLoadMore();
		mListView.setLoadMoreListener(mLoadMoreListener);
		
		// Requests page 1; the list stays empty until refreshHandler builds the adapter from the
		// reply.
		getData();

	}
	
	/**
	 * Builds a fresh popup on every tap of the title bar, anchored below rlBar; each of its three
	 * rows dismisses it, retitles the screen and filters by one status. Before the first page has
	 * created mAdapter, a choice does nothing and leaves the title and currentType as they were.
	 */
	private void showPopupWindow() {
		View layoutContent = LayoutInflater.from(BloodSugarRecordActivity.this).inflate(R.layout.popupwindow_sugar, null);
		LinearLayout rowall = (LinearLayout) layoutContent.findViewById(R.id.pw_rl_type1);
		LinearLayout rlDropMenu_row1 = (LinearLayout) layoutContent.findViewById(R.id.pw_rl_type2);
		LinearLayout rlDropMenu_row2 = (LinearLayout) layoutContent.findViewById(R.id.pw_rl_type3);
		// The last argument makes the popup focusable, so with the background drawable set below,
		// a touch outside it closes it.
		final PopupWindow popupWindowData = new PopupWindow(layoutContent, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindowData.setTouchable(true);
		popupWindowData.setTouchInterceptor(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets every touch reach the popup's normal handling.
				return false;
			}
		});
		Resources resources = this.getResources();
		Drawable drawable = resources.getDrawable(R.drawable.mmtitle_bg_alpha);
		popupWindowData.setBackgroundDrawable(drawable);
		popupWindowData.showAsDropDown(rlBar);
		rowall.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (popupWindowData != null) {
					popupWindowData.dismiss();
				}
				if(mAdapter != null) {
					tvTitle.setText("血糖记录");
					mAdapter.getFilter().filter(TYPE_ALL);
					currentType = TYPE_ALL;
				}		
			}
		});
		rlDropMenu_row1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (popupWindowData != null) {
					popupWindowData.dismiss();
				}
				if (mAdapter != null) {
					tvTitle.setText("正常血糖记录");
					mAdapter.getFilter().filter(TYPE_NORMAL);
					currentType = TYPE_NORMAL;
				}
			}
		});
		rlDropMenu_row2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (popupWindowData != null) {
					popupWindowData.dismiss();
				}
				if (mAdapter != null) {
					tvTitle.setText("高血糖记录");
					mAdapter.getFilter().filter(TYPE_HIGH);
					currentType = TYPE_HIGH;
				}
			}
		});
	}
	
	/**
	 * Only the first page shows the blocking request dialog; load-more requests rely on the list
	 * footer instead, and every reply arrives in refreshHandler.
	 */
	private void getData() {
		showRequestDialog();
		EagleHealthService.getInstance().getRecord(userId, "2", String.valueOf(page), String.valueOf(pageSize), refreshHandler);
	}
	
	 private LoadMoreListener mLoadMoreListener = new LoadMoreListener() {

			@Override
			public void onLoadMore() {
				// Waits one second before asking for the next page; page is raised inside the
				// delayed task, so it changes only when the request is actually sent.
				mListView.postDelayed(new Runnable() {
					@Override
					public void run() {
						page++;
						EagleHealthService.getInstance().getRecord(userId, "2", String.valueOf(page), String.valueOf(pageSize), refreshHandler);
					}
				}, 1000);
			}
		};
		
		/**
		 * Created while the activity is constructed on the main thread, so replies are handled
		 * there and may touch views; msg.obj must be a ResultBean whose result is the JSON string
		 * on success.
		 */
		private Handler refreshHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				System.out.println("获取返回数据成功！");
				// Closes the first-page dialog; for load-more replies mDialog is already null.
				if (mDialog != null) {
					mDialog.dismiss();
					mDialog = null;
				}
				ResultBean result = (ResultBean) msg.obj;
				if (result.isSuccess()) {
					String jsonData = (String) result.getResult();
					bean = parseData(jsonData);
					
					if (bean != null) {
						BloodSugarBean.PageData pageData = bean.getPageData();
						if (pageData != null) {
							//获取总条数
							int recordCount = pageData.getRecordcount();
							// A server total of zero hides the list and shows the empty message,
							// whatever page was asked for.
							if(recordCount == 0) {
								tv_noData.setVisibility(View.VISIBLE);
								mListView.setVisibility(View.GONE);
							}else {
								//当前页码
								int currentPageNo = pageData.getPage();
								List<BloodSugarBean.ListData> listData = pageData.getListData();
								if (listData != null) {
									handleStatus(listData);
								}
								// Page 1 creates the adapter that the later-page branch below
								// appends to and refilters.
								if (currentPageNo == 1) {
									// 第一页数据
									if (listData != null && listData.size() > 0) {
										tv_noData.setVisibility(View.GONE);
										mListView.setVisibility(View.VISIBLE);
										mDataList.addAll(listData);
										mAdapter = new RecordAdapter(
												BloodSugarRecordActivity.this);
										mListView.setAdapter(mAdapter);

										// hasMore turns false once the stored rows reach the
										// server's total count.
										boolean hasMore = (mDataList
												.size() >= recordCount ? false
												: true);// 是否还有多余记录，可以加载更多
										// 结束加载
										mListView.loadMoreFinish(false,
												hasMore);
									} else {
										// 没有获取有效的血糖记录
										tv_noData.setVisibility(View.VISIBLE);
										mListView.setVisibility(View.GONE);
									}
								} else {
									// 大于1的页数，直接增加
									if (currentPageNo > 1) {
										// Once filtered, mDataList is only the shown copy: a page joins the full list.
										List<BloodSugarBean.ListData> allList = mSearchList != null ? mSearchList : mDataList;
										if (listData != null
												&& listData.size() > 0) {
											allList.addAll(listData);
											mAdapter.notifyDataSetChanged();
											// Reapplies the current filter so new rows that match
											// it become visible; the filter rebuilds the shown
											// list from mSearchList.
											mAdapter.getFilter().filter(currentType);
										}
										// allList is the full list, so the count is compared with
										// recordCount even while a filter hides rows. With 120
										// records and pageSize 50: page 2 brings the total to 100,
										// so hasMore stays true; page 3 reaches 120 and load-more
										// stops.
										boolean hasMore = (allList
												.size() >= recordCount ? false
												: true);// 是否还有多余记录，可以加载更多
										// 结束加载
										mListView.loadMoreFinish(false,
												hasMore);
									}
								}
							}
						}
					}
				} else {
					Toast.makeText(BloodSugarRecordActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
					// Tells the list footer the load failed; page is stepped back below so the
					// next attempt requests the same page again.
					mListView.loadMoreError(0, "获取数据失败");
					if (page > 1) {
						page--;
					}
				}
				super.handleMessage(msg);
			}
		};
	
		/**
		 * Labels each reading by meal state. Before a meal, 6.1 or more is 高 and 6.0 or less is
		 * 正常; after a meal, the limits are 11.1 and 11.0, so 7.2 is 高 before a meal but 正常 after
		 * one. A value strictly between two limits, such as 6.05 before a meal, or any other state
		 * is not assigned here and keeps its existing status (null shows as "-"). A missing value
		 * or state gives "error", and a non-numeric value makes Double.parseDouble throw
		 * NumberFormatException.
		 */
		private void handleStatus(List<BloodSugarBean.ListData>listData){
			for (int i = 0; i < listData.size(); i++){
				String bloodsugar = listData.get(i).getBloodsugar();
				String bloodState = listData.get(i).getBloodState();
				if(bloodsugar != null && bloodState != null) {
					double bloodsugarDouble = Double.parseDouble(bloodsugar);
					if(bloodState.equals("餐前")){
						if(bloodsugarDouble >= 6.1){
							listData.get(i).setStatus("高");	
						}else if(bloodsugarDouble <= 6.0){
							listData.get(i).setStatus("正常");	
						}
					}else if(bloodState.equals("餐后")){
						if(bloodsugarDouble >= 11.1){
							listData.get(i).setStatus("高");	
						}else if(bloodsugarDouble <= 11.0){
							listData.get(i).setStatus("正常");	
						}
					}
				}else {
					listData.get(i).setStatus("error");	
				}
			}	
		}
		
		/**
		 * Replaces any dialog still open so only one is shown; it cannot be cancelled, so it stays
		 * until refreshHandler dismisses it.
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
		 * Gson maps the JSON onto BloodSugarBean; malformed JSON throws JsonSyntaxException.
		 */
		protected BloodSugarBean parseData(String jsonData){
			Gson gson = new Gson();
			BloodSugarBean bloodSugarBean = gson.fromJson(jsonData, BloodSugarBean.class);
			return bloodSugarBean;
		}
	
	
	/**
	 * Adapter over the activity's mDataList, which its filter swaps for the filtered subset; rows
	 * cache their views in a Zujian holder.
	 */
	public class RecordAdapter extends BaseAdapter implements Filterable{

		private Context context;
		private LayoutInflater layoutInflater;

		public RecordAdapter(Context context) {
			this.context = context;
			layoutInflater = LayoutInflater.from(context);
		}
		
		@Override
		public Filter getFilter() {
			// Returns a new Filter on each call; Android runs performFiltering on a worker thread
			// and publishResults on the main thread.
			return new Filter() {
				
				@SuppressWarnings("unchecked")
				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
					// From here on, mDataList is the filtered list that getCount, getItem and
					// getView read.
					mDataList = (List<BloodSugarBean.ListData>) results.values;
			        mAdapter.notifyDataSetChanged();
				}
				
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					FilterResults filterResults = new FilterResults();
					List<BloodSugarBean.ListData> listData = new ArrayList<BloodSugarBean.ListData>();
					
					// The first run saves the current full list as the source; because
					// publishResults then replaces mDataList, only mSearchList keeps every row.
					if(mSearchList == null) {
						mSearchList = mDataList;
					}
					// Every caller in this activity passes one of the three TYPE constants, so
					// this branch is not reached here.
					if(constraint == null) {
						return filterResults;
					}
					if (mSearchList != null && mSearchList.size()>0) {
		                // 全部 copies the whole source; 正常 or 高 keeps only the items whose status,
		                // set by handleStatus, equals the constraint.
		                if (constraint.toString().equals( TYPE_ALL)) {
		                	listData.addAll(0, mSearchList);
		                }else {
		                	for (BloodSugarBean.ListData item : mSearchList) {
		                		if(constraint.toString().equals(item.getStatus())) {
		                			listData.add(item);
		            			}
		            		}
		                }	
		            }
			        filterResults.values = listData;
			        filterResults.count = listData.size();
					return filterResults;
				}
			};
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

		/**
		 * Inflates a row only when no recycled view is given; otherwise it reuses the Zujian
		 * holder stored as that view's tag.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Zujian viewHolder = null;
			if(convertView == null) {
				viewHolder = new Zujian();
				convertView = layoutInflater.inflate(R.layout.record_sugar_item_layout, null);
				viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
				viewHolder.ring = (ImageView) convertView.findViewById(R.id.ring);
				
				viewHolder.titleHigh = (TextView) convertView.findViewById(R.id.titleHigh);
				viewHolder.titleLow = (TextView) convertView.findViewById(R.id.titleLow);
				viewHolder.titleHeart = (TextView) convertView.findViewById(R.id.titleHeart);
				viewHolder.tvHighPress = (TextView) convertView.findViewById(R.id.tvHighPress);
				viewHolder.tvLowPress = (TextView) convertView.findViewById(R.id.tvLowPress);
				viewHolder.tvHeartBeat = (TextView) convertView.findViewById(R.id.tvHeartBeat);
				viewHolder.tvStatus = (TextView) convertView.findViewById(R.id.tvStatus);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (Zujian) convertView.getTag();
			}
			BloodSugarBean.ListData listData = mDataList.get(position);
			// Every space in the time becomes a line break, and the result is written back into
			// the item, so later calls for the same row find no spaces and leave it unchanged.
			if( !TextUtils.isEmpty( listData.getRptTime())){
				listData.setRptTime(listData.getRptTime().replace(' ', '\n'));
				viewHolder.tvTime.setText(listData.getRptTime());
			}	
			
			// 血糖
			String bloodsugar = mDataList.get(position).getBloodsugar();
			String bloodState = mDataList.get(position).getBloodState();
			//血压记录特殊处理：用高血压显示血糖值；用低血压显示血糖状态
			viewHolder.tvHighPress.setText(bloodsugar); 
			viewHolder.tvLowPress.setText(bloodState);
			
	        //测量类型
			String type = mDataList.get(position).getType();
			// Type "1" shows 手动 and any other non-empty type shows 自动; an empty type leaves the
			// recycled row's previous text.
			if( !TextUtils.isEmpty( type)){
				if(type.equals("1")) {
					viewHolder.tvHeartBeat.setText("手动");
				}else {
					viewHolder.tvHeartBeat.setText("自动");
				}
			}	  
			// Null and "error" both fall to the default case, which shows "-" with the green
			// styling.
			String status = listData.getStatus();
			if(status == null) {
				status = "error";
			}
			switch (status) {
				case TYPE_NORMAL:
					viewHolder.ring.setImageResource(R.drawable.ring_green);
					viewHolder.tvStatus.setBackgroundResource(R.drawable.btn_corner_green);
					viewHolder.tvStatus.setText("正常");
					break;
				case TYPE_HIGH:
					viewHolder.ring.setImageResource(R.drawable.ring_red);
					viewHolder.tvStatus.setBackgroundResource(R.drawable.btn_corner_red);
					viewHolder.tvStatus.setText("高");
					break;
				default:
					viewHolder.ring.setImageResource(R.drawable.ring_green);
					viewHolder.tvStatus.setBackgroundResource(R.drawable.btn_corner_green);
					viewHolder.tvStatus.setText("-");
					break;
			}
			return convertView;
		}
		
		/**
		 * Holds a row's views so that recycled rows skip the findViewById lookups.
		 */
		public final class Zujian {
			public TextView tvTime;

			public TextView titleHigh;// 高血压
			public TextView titleLow;// 低血压
			public TextView titleHeart;// 心跳
			public ImageView ring;// 圆圈
			public TextView tvHighPress;// 收缩压
			public TextView tvLowPress;// 舒张压
			public TextView tvHeartBeat;// 心跳
			
			public TextView tvStatus;//　状态
		}

	}


}
