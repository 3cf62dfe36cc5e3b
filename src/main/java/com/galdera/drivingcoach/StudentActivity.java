/*
 * Displays a pull-to-refresh list of training-booking cards built from five fixed TrainCar entries
 * held in mlist. onCreate hides the title bar, inflates the layout and runs init, which finds the
 * list view, fills mlist, binds MyAdapter and then registers the pull listeners. Each pull gesture
 * posts a task to mHandler that runs two seconds later, rebinds or re-notifies the unchanged
 * adapter, and calls onLoad to close the pull indicators. getView copies each entry's fields into
 * a row and styles its two buttons by the entry's last constructor argument.
 */
package com.galdera.drivingcoach;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdera.drivingcoach.Utils.xlistview.XListView;
import com.galdera.drivingcoach.entity.TrainCar;

import java.util.ArrayList;
import java.util.List;

public class StudentActivity extends Activity
{
	Context mContext;
	XListView mListView;
	List<TrainCar> mlist = new ArrayList<TrainCar>();
	MyAdapter adapter;
	private Handler mHandler;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The title-bar request has to come before setContentView; calling it afterwards makes the
		// framework throw.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_student);
		mContext=this;
		init();
	}
	/**
	 * Order matters here: the data step needs the list view found first, and the event step's
	 * callbacks use the handler and adapter created in the data step.
	 */
	private void init()
	{
		initRootViewFind();
		initRootViewData();
		initRootViewEvent();
	}
	private void initRootViewFind()
	{
		mListView=(XListView) findViewById(R.id.Student_listView1);
	}
	private void initRootViewData()
	{
		// Turns on the pull-up footer so that onLoadMore can fire.
		mListView.setPullLoadEnable(true);
		// The final constructor argument picks the button style in getView: 1 shows one styled
		// button and 2 shows two.
		TrainCar mCar1 = new TrainCar("预约中", R.drawable.xuejia, "9-10", "7:00", "2小时",
				"张教练", R.drawable.shuxian, "科目二", "", "取消预约", 1);
		TrainCar mCar2 = new TrainCar("待支付", R.drawable.xuejia, "9-10", "7:00", "2小时",
				"张教练", R.drawable.shuxian, "科目二", "", "支付", 1);
		TrainCar mCar3 = new TrainCar("订单生效", R.drawable.xuejia, "9-10", "7:00", "2小时",
				"张教练", R.drawable.shuxian, "科目二", "取消订单", "确认开始", 2);
		TrainCar mCar4 = new TrainCar("订单生效", R.drawable.xuejia, "9-10", "7:00", "2小时",
				"张教练", R.drawable.shuxian, "科目二", "", "确认结束", 1);
		TrainCar mCar5 = new TrainCar("订单失效", R.drawable.xuejia, "9-10", "7:00", "2小时",
				"张教练", R.drawable.shuxian, "科目二", "", "确认结束", 1);
		mlist.add(mCar1);
		mlist.add(mCar2);
		mlist.add(mCar3);
		mlist.add(mCar4);
		mlist.add(mCar5);
		adapter =new MyAdapter();
		mListView.setAdapter(adapter);
		mHandler = new Handler();
	}
	private void initRootViewEvent()
	{
		mListView.setXListViewListener(new XListView.IXListViewListener()
		{
			public void onRefresh()
			{
				mHandler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						// Rebinding the same adapter redraws the rows from mlist, which nothing
						// here changes, so a refresh only ends the indicator after the delay.
						mListView.setAdapter(adapter);
						onLoad();
					}
				},2000);
			}
			public void onLoadMore()
			{
				mHandler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						adapter.notifyDataSetChanged();
						onLoad();
					}
				}, 2000);
			}
		});
	}
	/**
	 * Stops both the header and footer indicators, whichever one triggered the call, and sets the
	 * refresh-time label to fixed text rather than a clock value.
	 */
	private void onLoad()
	{
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}
	class MyAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return mlist.size();
		}
		@Override
		public Object getItem(int position)
		{
			return mlist.get(position);
		}
		@Override
		public long getItemId(int position)
		{
			return position;
		}
		/**
		 * The suppression silences lint's API-level check for the setBackground call below.
		 */
		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHole hole;
			if (convertView == null)
			{
				hole = new ViewHole();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.student_item, null);
				convertView.setTag(hole);
			} else
			{
				hole = (ViewHole) convertView.getTag();
			}
			// The holder is reused from the tag, yet every view is looked up again on each call
			// rather than only when the row is inflated.
			hole.State = (TextView) convertView.findViewById(R.id.State);
			hole.ImgFont = (ImageView) convertView.findViewById(R.id.ImgFont);
			hole.Month = (TextView) convertView.findViewById(R.id.Month);
			hole.Time = (TextView) convertView.findViewById(R.id.Time);
			hole.Hour = (TextView) convertView.findViewById(R.id.Hour);
			hole.Name = (TextView) convertView.findViewById(R.id.Name);
			hole.ImgS = (ImageView) convertView.findViewById(R.id.ImgS);
			hole.Item = (TextView) convertView.findViewById(R.id.Item);
			hole.ImgPic = (Button) convertView.findViewById(R.id.ImgPic);
			hole.ImgPicM = (Button) convertView.findViewById(R.id.ImgPicM);
			hole.State.setText(mlist.get(position).getState());
			hole.ImgFont.setBackgroundResource(mlist.get(position).getImgFont());
			hole.Month.setText(mlist.get(position).getMonth());
			hole.Time.setText(mlist.get(position).getTime());
			hole.Hour.setText(mlist.get(position).getHour());
			hole.Name.setText(mlist.get(position).getName());
			hole.ImgS.setBackgroundResource(mlist.get(position).getImgS());
			hole.Item.setText(mlist.get(position).getItem());
			// With value 1 the left button loses its background and shows plain text; with 2 both
			// buttons get the order-button drawable. Any other value leaves both buttons as the
			// recycled row had them.
			if (mlist.get(position).getImgBackRound() == 1)
			{
				hole.ImgPic.setBackground(null);
				hole.ImgPic.setText(mlist.get(position).ImgPic);
				hole.ImgPicM.setBackgroundResource(R.drawable.dingdan_bt);
				hole.ImgPicM.setText(mlist.get(position).getImgPicM());
			} else if (mlist.get(position).getImgBackRound() == 2)
			{
				hole.ImgPic.setBackgroundResource(R.drawable.dingdan_bt);
				hole.ImgPic.setText(mlist.get(position).getImgPic());
				hole.ImgPicM.setBackgroundResource(R.drawable.dingdan_bt);
				hole.ImgPicM.setText(mlist.get(position).getImgPicM());
			}
			return convertView;
		}
		class ViewHole
		{
			TextView State;
			ImageView ImgFont;
			TextView Month;
			TextView Time;
			TextView Hour;
			TextView Name;
			ImageView ImgS;
			TextView Item;
			Button ImgPic;
			Button ImgPicM;

		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Only the first press of back finishes the screen; auto-repeat events from a held key are
		// ignored. Every key returns false, and super is never called.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0))
		{
			finish();
		}
		return false;
	}
}
