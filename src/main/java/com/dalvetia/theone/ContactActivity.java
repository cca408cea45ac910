/*
 * Shows the phone's contacts in a grid, with cells sized three to a row, and lets the user set,
 * preview or delete a picture for each one. onCreate starts an asynchronous query for phone rows
 * sorted by sort_key. onQueryComplete turns the rows into the contacts list and builds a
 * ListAdapter, whose constructor also fills the letter index that the side letter bar uses to jump
 * the grid. Tapping a cell records chooseIndex and opens a menu whose callbacks act on that
 * contact. Setting a picture spans startPhotoZoom and onActivityResult, which pass the contact
 * name through shared preferences and a temp file under TuyaImageManager.TUYA_PATH.
 */
package com.dalvetia.theone;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

public class ContactActivity extends Activity
{
	/**
	 * Order matters: showMenuDialog maps the clicked index, 0, 1 or 2, to the crop picker, the
	 * preview screen and the delete dialog.
	 */
	static final String[] menus = new String[] { "设置头像", "来电预览", "删除头像" };

	/**
	 * Filled only by onQueryComplete, in sort_key order; adapter positions and chooseIndex both
	 * index into it.
	 */
	List<ContactItem> contacts = new LinkedList<ContactItem>();

	private ContactLetterView letterListView;

	private GridView personList;

	// 弹出的ListView前的字母显示界面
	private TextView letterText;

	private BaseAdapter adapter;

	/**
	 * Maps a letter (or "#") to the grid position of the first contact in that run. It is empty
	 * until the adapter is built, so letter touches before the query finishes are ignored.
	 */
	private HashMap<String, Integer> alphaIndexer;

	private AsyncQueryHandler asyncQuery;

	/**
	 * Same length as contacts, but holds a letter only at positions where a new letter run starts
	 * and null elsewhere.
	 */
	private String[] sections;
	private Handler overlayHandler = new Handler();

	// 设置overlay不可见
	private Runnable overlayRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			overlay.setVisibility(View.GONE);
		}
	};

	private LinearLayout overlay;

	SharedPreferences prefs;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		MainActivity.setTopbarColor(this);
		TextView textView = (TextView) findViewById(R.id.top_text);
		textView.setText("联系人");

		ImageView backView = (ImageView) findViewById(R.id.btn_back);
		backView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		// The crop output is written to TUYA_PATH + "temp", so the directory must exist before a
		// picture is picked.
		File file = new File(TuyaImageManager.TUYA_PATH);
		if (!file.exists())
			file.mkdirs();

		bgAddNoteView = (TextView) findViewById(R.id.bg_add_note_view);

		personList = (GridView) findViewById(R.id.list_view);
		personList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Dialog callbacks run later and read contacts.get(chooseIndex), so the tapped
				// position is stored here rather than passed along.
				chooseIndex = position;
				showMenuDialog();
			}
		});

		letterListView = (ContactLetterView) findViewById(R.id.letter_view);
		letterListView.setOnTouchingLetterChangedListener(new LetterListViewListener());
		asyncQuery = new MyAsyncQueryHandler(getContentResolver());

		alphaIndexer = new HashMap<String, Integer>();
		initOverlay();

		{
			// Loads the default head bitmap from the classpath. If reading fails, the exception is
			// ignored and bgSmall stays null.
			BitmapFactory.Options options = new BitmapFactory.Options();
			TypedValue value = new TypedValue();
			options.inTargetDensity = value.density;
			try (InputStream in = this.getClass().getResourceAsStream("/res/drawable-xhdpi/default_head.jpg")) {
				bgSmall = BitmapFactory.decodeStream(in, null, options);
			} catch (IOException e) {
			}
		}

		DisplayMetrics dm = getResources().getDisplayMetrics();
		density = dm.density;
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels - (int) (25 * density);
		// Three cells per row after reserving 50dp plus 6px, and each cell keeps the screen's
		// aspect ratio. Example: 1080x1920 at density 3 gives screenHeight 1845, width
		// (1080-150-6)/3 = 308, whRate ≈ 0.285 and height ≈ 526.
		int width = (int) ((screenWidth - 50 * density - 6) / 3);
		float whRate = 1.0f * width / screenWidth;
		int height = (int) (screenHeight * whRate);
		itemLps = new LinearLayout.LayoutParams(width, height);
		Uri uri = Uri.parse("content://com.android.contacts/data/phones");
		// onQueryComplete reads these columns by index, so the name must stay first and sort_key
		// second.
		String[] projection = { ContactsContract.Data.DISPLAY_NAME, "sort_key" };
		// 按照sort_key升序查
		asyncQuery.startQuery(0, null, uri, projection, null, null,
				"sort_key COLLATE LOCALIZED asc");
	}

	float density;

	int screenWidth;
	int screenHeight;

	void showToast(String str)
	{
		Toast.makeText(getApplicationContext(), str, Toast.LENGTH_LONG).show();
	}

	void showMenuDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请选择操作：");

		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				switch (which)
				{
				case 0:
					ContactItem item = contacts.get(chooseIndex);
					startPhotoZoom(item.name);
					break;
				case 1:
					ContactItem item2 = contacts.get(chooseIndex);
					Intent intent = new Intent(getApplicationContext(), PreviewActivity.class);
					intent.putExtra("contactName", item2.name);
					startActivity(intent);
					break;
				case 2:
					showDeleteNoteDialog();
					break;

				default:
					break;
				}
			}
		};

		builder.setNegativeButton("取消", null);
		builder.setItems(menus, listener);
		Dialog dialog = builder.create();
		dialog.show();

	}

	LinearLayout.LayoutParams itemLps;

	/**
	 * 裁剪图片方法实现
	 * 
	 * @param settingName
	 */
	public void startPhotoZoom(String settingName)
	{

		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");

		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", screenWidth);
		intent.putExtra("aspectY", screenHeight);
		intent.putExtra("outputX", screenWidth);
		intent.putExtra("outputY", screenHeight);

		// The name is kept in preferences rather than a field so that onActivityResult can read it
		// back even if this activity is recreated while the picker is open. commit writes it
		// before the picker starts.
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("settingName", settingName);
		editor.commit();

		File file = new File(TuyaImageManager.TUYA_PATH + "temp");
		// The old temp file is removed so that onActivityResult's exists() check only sees output
		// from this pick.
		if (file.exists())
			file.delete();

		intent.putExtra("output", Uri.fromFile(file));
		intent.putExtra("outputFormat", "JPEG");

		// Request code 1 is the only one onActivityResult treats as a crop result.
		startActivityForResult(intent, 1);
		showToast("选择图片进行裁剪");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed picks are ignored entirely.
		if (resultCode == RESULT_OK)
		{
			if (requestCode == 1)
			{
				String settingName = prefs.getString("settingName", null);
				if (settingName != null)
				{
					try
					{
						File temp = new File(TuyaImageManager.TUYA_PATH + "temp");
						if (temp.exists())
						{
							File f = new File(TuyaImageManager.TUYA_PATH + settingName);
							// The contact name is used directly as the file name, so a failed
							// rename is reported as a problem with the name.
							boolean success = temp.renameTo(f);
							if (success)
							{
								// Called for the renamed name before notifyDataSetChanged, so the
								// grid redraws every cell and fetches head images again through
								// getView.
								TuyaImageManager.removeHeadImage(settingName);
								adapter.notifyDataSetChanged();
								showToast("设置成功");
							} else
								showToast("含非法字符，请修改名字");
						} else
						{
							bgAddNoteView.setVisibility(View.VISIBLE);
							showToast("设置失败");
						}
					} catch (Exception e)
					{

					}
				}

			} else
			{
				bgAddNoteView.setVisibility(View.VISIBLE);
				showToast("设置无效");
			}
		}

	}

	void showDeleteNoteDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setTitle("温馨提示");
		builder.setMessage("确定删除该联系人头像？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Acts on the contact chosen when the menu opened. A missing file is skipped, but
				// the name is still passed to removeHeadImage and the grid is refreshed.
				ContactItem item = contacts.get(chooseIndex);
				File file = new File(TuyaImageManager.TUYA_PATH + item.name);
				if (file.exists())
					file.delete();

				TuyaImageManager.removeHeadImage(item.name);
				adapter.notifyDataSetChanged();
				showToast("已删除");
			}
		});

		builder.setNegativeButton("取消", null);
		builder.create().show();
	}

	Bitmap bgSmall;
	TextView bgAddNoteView;
	int chooseIndex;

	@Override
	protected void onDestroy()
	{
		if (bgSmall != null)
		{
			// Recycled because the activity is going away. Any BitmapDrawable made from it in
			// getView must not be drawn after this point.
			bgSmall.recycle();
			bgSmall = null;
		}
		TuyaImageManager.clearCache();
		super.onDestroy();
	}

	/**
	 * ListView的适配器
	 * 
	 */
	private class ListAdapter extends BaseAdapter
	{
		private LayoutInflater inflater;

		public ListAdapter(Context context)
		{
			inflater = LayoutInflater.from(context);
			// Rebuilt on each adapter creation. Example: sort keys "Alice", "Amy", "Bob", "9x"
			// give letters A, A, B, # so that alphaIndexer is {A:0, B:2, #:3} and sections is [A,
			// null, B, #]. If one letter appears in two separate runs, put overwrites it and the
			// later run's start wins.
			alphaIndexer = new HashMap<String, Integer>();
			sections = new String[contacts.size()];

			for (int i = 0; i < contacts.size(); i++)
			{

				// 当前汉语拼音首字母
				String currentStr = getAlpha(contacts.get(i).sortKey);
				// 上一个汉语拼音首字母，如果不存在为" "
				String previousStr = (i - 1) >= 0 ? getAlpha(contacts.get(i - 1).sortKey) : " ";
				if (!previousStr.equals(currentStr))
				{
					String name = getAlpha(contacts.get(i).sortKey);
					alphaIndexer.put(name, i);
					sections[i] = name;
				}
			}
		}

		@Override
		public int getCount()
		{
			return contacts.size();
		}

		@Override
		public Object getItem(int position)
		{
			return contacts.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{

			ViewHolder viewHolder = null;
			// Recycled cells keep their ViewHolder in the tag, so findViewById runs only when a
			// cell is first inflated.
			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.contact_item, null);
				viewHolder = new ViewHolder();
				viewHolder.headView = (ImageView) convertView.findViewById(R.id.contact_item_image);
				viewHolder.name = (TextView) convertView.findViewById(R.id.contact_item_name);
				convertView.setTag(viewHolder);
			}
			else
				viewHolder = (ViewHolder) convertView.getTag();

			ContactItem item = contacts.get(position);
			viewHolder.name.setText(item.name);
			// Every bind applies the cell size computed in onCreate, so recycled views also get
			// it.
			viewHolder.headView.setLayoutParams(itemLps);

			 // Falls back to the default bitmap when TuyaImageManager returns null for this name.
			 Bitmap bitmap = TuyaImageManager.getHeadImageBitmap(item.name);
			 if(bitmap!=null)
			 {
				 viewHolder.headView.setBackgroundDrawable(new BitmapDrawable(bitmap));
			 }
			 else
			 {
				 viewHolder.headView.setBackgroundDrawable(new BitmapDrawable(bgSmall));
			 }

			return convertView;
		}

		private class ViewHolder
		{
			ImageView headView;
			TextView name;
		}
	}

	/**
	 * 右侧字母点击监听类
	 * 
	 */
	private class LetterListViewListener implements ContactLetterView.OnTouchingLetterChangedListener
	{

		@Override
		public void onTouchingLetterChanged(final String s)
		{
			// Letters with no contacts are ignored. Any position taken from alphaIndexer is a run
			// start, so sections[position] there is never null.
			if (alphaIndexer.get(s) != null)
			{
				int position = alphaIndexer.get(s);
				// 滚动到对应字母
				personList.setSelection(position);
				letterText.setText(sections[position]);
				overlay.setVisibility(View.VISIBLE);
				overlayHandler.removeCallbacks(overlayRunnable);
				overlayHandler.postDelayed(overlayRunnable, 1000);
			}
		}
	}

	/**
	 * 异步查询工具类
	 * 
	 */
	private class MyAsyncQueryHandler extends AsyncQueryHandler
	{

		public MyAsyncQueryHandler(ContentResolver cr)
		{
			super(cr);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor)
		{
			// A null or empty result leaves contacts and the adapter unchanged. The cursor is
			// still closed below.
			if ((cursor != null) && (cursor.getCount() > 0))
			{
				contacts.clear();
				cursor.moveToFirst(); // 游标移动到第一项
				String preName = "";
				for (int i = 0; i < cursor.getCount(); i++)
				{
					cursor.moveToPosition(i);
					ContactItem item = new ContactItem();
					String name = cursor.getString(0);
					// A contact with several phone numbers yields several rows. A row is skipped
					// when its name is null or empty, or when it equals the last kept name, so
					// only adjacent duplicates are dropped. preName changes only when a row is
					// kept.
					if (name == null || name.length() <= 0 || preName.equals(name))
						continue;

					String sortKey = cursor.getString(1);
					item.name = name;
					item.sortKey = sortKey;
					contacts.add(item);
					preName = name;
				}
				// The adapter is built only after contacts is complete, because its constructor
				// computes the letter index from the full list.
				setAdapter();
			}
			if (cursor != null)
				cursor.close();

		}
	}

	/**
	 * 为ListView设置适配器
	 */
	private void setAdapter()
	{

		adapter = new ListAdapter(this);
		personList.setAdapter(adapter);
	}

	/**
	 * 初始化汉语拼音首字母弹出提示框
	 */
	private void initOverlay()
	{

		overlay = (LinearLayout) findViewById(R.id.overlay_view);
		overlay.setVisibility(View.GONE);
		letterText = (TextView) overlay.findViewById(R.id.letter_text);
	}

	/**
	 * 获取汉语拼音首字母
	 */

	private String getAlpha(String str)
	{
		// Returns the upper-cased first character of the trimmed key if it is an ASCII letter, and
		// "#" otherwise. Example: " bob" gives "B", while "9x" and null both give "#".
		String alpha = "#";
		if (str == null || str.trim().length() == 0)
		{
			return alpha;
		}
		char c = str.trim().substring(0, 1).charAt(0);
		// 正则表达式，判断首字母是否是英文字母
		Pattern pattern = Pattern.compile("^[A-Za-z]+$");
		if (pattern.matcher(c + "").matches())
		{
			alpha = (c + "").toUpperCase();
		} else
		{
			alpha = "#";
		}
		return alpha;
	}

	class ContactItem
	{
		String name;
		String sortKey;
	}
}
