/*
 * Lists phone numbers in groups loaded once from a bundled text asset; six tabs pick the group,
 * and tapping a row opens the dialer with that number. getData fills dataList before the adapter
 * exists, the tabs change dataIndex and refresh the adapter, and both the adapter and the row
 * click read dataList.get(dataIndex), so the index must stay below the number of groups read.
 */
package com.dalvetia.theone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class NumberActivity extends Activity {
	TextView item1;
	TextView item2;
	TextView item3;
	TextView item4;
	TextView item5;
	TextView item6;
	/**
	 * Selected group; it starts at 0, so the first group shows until a tab is tapped.
	 */
	int dataIndex;
	ListView listView;
	gridViewOnClickListener clickListen;
	NumberAdapter adapter;
	/**
	 * One inner list per "*" line in the asset, in file order; tab n shows group n - 1.
	 */
	List<List<NumberItem>> dataList=new ArrayList<List<NumberItem>>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.number);
		// Reuses the colour picked by MainActivity so this top bar matches the home screen.
		MainActivity.setTopbarColor(this);
		
		TextView topView=(TextView)findViewById(R.id.top_text);
		topView.setText("常用号码");
		
		ImageView backBtn=(ImageView)findViewById(R.id.btn_back);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Must run before the adapter is attached, because getCount reads dataList.get(dataIndex)
		// as soon as the list asks for rows.
		getData();
		
		item1=(TextView)findViewById(R.id.number_item1);
		item2=(TextView)findViewById(R.id.number_item2);
		item3=(TextView)findViewById(R.id.number_item3);
		item4=(TextView)findViewById(R.id.number_item4);
		item5=(TextView)findViewById(R.id.number_item5);
		item6=(TextView)findViewById(R.id.number_item6);
		clickListen=new gridViewOnClickListener();
		item1.setOnClickListener(clickListen);
		item2.setOnClickListener(clickListen);
		item3.setOnClickListener(clickListen);
		item4.setOnClickListener(clickListen);
		item5.setOnClickListener(clickListen);
		item6.setOnClickListener(clickListen);
		
		listView=(ListView)findViewById(R.id.number_list);
		adapter=new NumberAdapter(this);
		listView.setAdapter(adapter);
		// A transparent cache colour hint keeps the list from filling with a solid colour while
		// it scrolls over the background.
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				NumberItem item=dataList.get(dataIndex).get(position);
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_DIAL);
				// ACTION_DIAL opens the dialer with the number filled in but does not place the
				// call.
				intent.setData(Uri.parse("tel:"+item.number));
				startActivity(intent);
			}
		});
	}
	class NumberItem {
		String title;
		String number;
	};
	/**
	 * Reads the "special" asset: a "*" line starts a new group,
	 * other lines hold a number and its title separated by a space.
	 */
	void getData()
	{
		InputStream is;
		try {
			is = this.getAssets().open("special");
			// The asset is decoded as GBK, so the file must be saved in that encoding for the
			// titles to read correctly.
			BufferedReader br=new BufferedReader(new InputStreamReader(is, "gbk") );
			String line;
			while( (line=br.readLine())!=null )
			{
				// A line "123 Taxi" gives number "123" and title "Taxi"; any words after the
				// second are dropped.
				String[] numLine=line.split(" ");
				if( numLine[0].equals("*") )
				{
					List<NumberItem> list=new ArrayList<NumberItem>();
					dataList.add(list);
				}
				else
				{
					NumberItem item=new NumberItem();
					item.number=numLine[0];
					item.title=numLine[1];
					// Items join the most recently started group, so the file must begin with a
					// "*" line.
					dataList.get(dataList.size()-1).add(item);
				}
			}
			br.close();
			is.close();
		} catch (IOException e) {
		}
	}
	class gridViewOnClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			switch( v.getId() )
			{
			case R.id.number_item1:
				dataIndex=0;
				break;
			case R.id.number_item2:
				dataIndex=1;
				break;
			case R.id.number_item3:
				dataIndex=2;
				break;
			case R.id.number_item4:
				dataIndex=3;
				break;
			case R.id.number_item5:
				dataIndex=4;
				break;
			case R.id.number_item6:
				dataIndex=5;
				break;
			}
			// After a tab changes the group, the list scrolls back to the top and redraws from the
			// new group.
			listView.smoothScrollToPosition(0);
			adapter.notifyDataSetChanged();
		}
	}
	public class NumberAdapter extends BaseAdapter
	{
		LayoutInflater inflater;
		@Override
		public int getCount() {
			// Row count is the size of the currently selected group.
			return dataList.get(dataIndex).size();
		}

		@Override
		public Object getItem(int id) {
			// Returns the position rather than a NumberItem; the row click reads dataList directly
			// instead.
			return id;
		}

		@Override
		public long getItemId(int id) {
			return id;
		}
		
		public NumberAdapter(Context context)
		{
			inflater = LayoutInflater.from(context);
		}
		
		@Override
		public View getView(int id, View view, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows reuse the ViewHolder stored in their tag, so the child lookups run
			// only when a row is first inflated.
			if( view==null )
			{
				view = inflater.inflate(R.layout.number_list_item,null); 
				holder=new ViewHolder();
				holder.tv1=(TextView)view.findViewById(R.id.number_title);
				holder.tv2=(TextView)view.findViewById(R.id.number_num);
				view.setTag(holder);
			}
			else
			{
				holder=(ViewHolder) view.getTag();
			}

			NumberItem item=dataList.get(dataIndex).get(id);
			holder.tv1.setText(item.title);
			holder.tv2.setText(item.number);
			
			return view;
		}
		class ViewHolder
		{
			TextView tv1;
			TextView tv2;
		}
	}
}
