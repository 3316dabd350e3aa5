/*
 * Shows the pictures of one album as a grid of thumbnails and opens a full-size viewer for a
 * tapped picture. onCreate reads the album number from the "strNo" extra, fetches the item list
 * from the server's album.php through XmlParserManager and hands it to GridAdapter. Each grid cell
 * starts an AsyncImageTask that downloads its thumbnail in the background. The big title shared
 * through MyApplication picks the highlighted tab in setTab, and the bottom menu buttons rewrite
 * it before they switch screens. A tapped cell sends its position and the album number to
 * AlbumView, which fetches the same list again.
 */
package com.obrevo.tas;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrevo.tas.data.ImageItem;
import com.obrevo.tas.helper.XmlParserManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.RejectedExecutionException;

public class Album extends Activity implements OnClickListener {

	final Activity activity = this;
	private XmlParserManager parser;
	private Intent intent;

	// 현재 메인title을 보여주는 textview 그리고 뒤로가기버튼
	private TextView txtBigTitle;
	private LinearLayout llTab;
	private Button btnBack;

	// 하단 메뉴버튼
	private Button btn1;
	private Button btn2;
	private Button btn3;
	private Button btn4;

	private String image;
	private String thumb;
	private ArrayList<ImageItem> array;
	private ImageItem item;
	private GridAdapter adapter;
	private GridView gridView;

	/**
	 * Album number parsed from the "strNo" extra; it is passed on to AlbumView as "no" so the
	 * viewer can fetch the same list.
	 */
	private int no;

	MyApplication myApp;

	@Override
	public void onBackPressed() {

		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.album);

		myApp = (MyApplication) getApplication();

		// findId must run before setTab, because setTab paints the llTab view that findId looks up
		// and reads the title it shows.
		findId();
		setTab();

		String strNo = getIntent().getStringExtra("strNo");
		// The extra must hold a decimal integer such as "12"; parseInt throws on null or any other
		// text, so the screen cannot open without it.
		no = Integer.parseInt(strNo);

		parser = new XmlParserManager();

		array = parser.getImageItemArray(getString(R.string.server)
				+ "album.php?no=", no);

		// An empty list still gets an adapter below, which gives an empty grid with only this
		// notice.
		if (array.size() == 0) {
			Toast.makeText(this, "등록된 사진이 없습니다.", Toast.LENGTH_SHORT).show();
		}

		gridView = (GridView) findViewById(R.id.mygrid);

		adapter = new GridAdapter(Album.this, array);

		gridView.setAdapter(adapter);
	}

	public void findId() {

		txtBigTitle = (TextView) findViewById(R.id.mybigtitle);
		llTab = (LinearLayout) findViewById(R.id.mytab);
		btnBack = (Button) findViewById(R.id.myback);

		// main menu 버튼
		btn1 = (Button) findViewById(R.id.btn1);
		btn2 = (Button) findViewById(R.id.btn2);
		btn3 = (Button) findViewById(R.id.btn3);
		btn4 = (Button) findViewById(R.id.btn4);

		// 전역 버튼 리스너 등록
		btnBack.setOnClickListener(this);
		btn1.setOnClickListener(this);
		btn2.setOnClickListener(this);
		btn3.setOnClickListener(this);
		btn4.setOnClickListener(this);

		txtBigTitle.setText(myApp.getbig_title());
	}

	public void setTab() {

		// The tab strip background follows the shared big title; a title that matches none of
		// tab2, tab3 or tab4 falls back to tab1.
		if (myApp.getbig_title().equals(getString(R.string.tab2))) {
			llTab.setBackgroundResource(R.drawable.tab2);
		} else if (myApp.getbig_title().equals(getString(R.string.tab3))) {
			llTab.setBackgroundResource(R.drawable.tab3);
		} else if (myApp.getbig_title().equals(getString(R.string.tab4))) {
			llTab.setBackgroundResource(R.drawable.tab4);
		} else {
			llTab.setBackgroundResource(R.drawable.tab1);
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.myback:
			finish();
			break;

		case R.id.btn1:

			// The title is stored before the new screen starts so that its setTab and findId read
			// the tab just chosen.
			myApp.setbig_title(getString(R.string.tab1));

			intent = new Intent(Album.this, Menu.class);
			// CLEAR_TOP finishes any screens above a Menu already in the task, so moving between
			// tabs does not pile up copies; NO_ANIMATION makes the switch instant.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(intent);
			break;

		case R.id.btn2:
			myApp.setbig_title(getString(R.string.tab2));

			intent = new Intent(Album.this, CateListview.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			// The "strCode" extra selects the category list: "1" for this tab and "2" for the
			// third button.
			intent.putExtra("strCode", "1");
			startActivity(intent);

			break;

		case R.id.btn3:

			myApp.setbig_title(getString(R.string.tab3));

			intent = new Intent(Album.this, CateListview.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			intent.putExtra("strCode", "2");
			startActivity(intent);

			break;

		case R.id.btn4:

			myApp.setbig_title(getString(R.string.tab4));

			intent = new Intent(Album.this, Info.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(intent);

			break;
		}
	}

	/**
	 * Grid adapter over the parsed ImageItem list; getItem returns null, so everything here works
	 * with positions only.
	 */
	private class GridAdapter extends BaseAdapter {

		private ArrayList<ImageItem> array;
		private Context context;
		private ImageView gridImage;

		private View view;

		public GridAdapter(Context c, ArrayList<ImageItem> array) {

			this.context = c;
			this.array = array;
		}

		public int getCount() {

			return array.size();
		}

		public Object getItem(int pos) {

			return null;
		}

		public long getItemId(int pos) {

			return pos;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {

			// Cells are recycled: a null convertView is inflated fresh, otherwise the old view is
			// reused and its picture reset below.
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.grid_item, null);
			}

			gridImage = (ImageView) convertView.findViewById(R.id.gridImage);
			// The placeholder goes in first and the position is stored as the tag before the task
			// is built, because AsyncImageTask reads that tag in its constructor to spot a stale
			// result later.
			gridImage.setImageResource(R.drawable.list_thumb);
			gridImage.setTag(position);
			AsyncImageTask task = new AsyncImageTask(gridImage);

			try {
				task.execute(array.get(position).getThumb());
			} catch (RejectedExecutionException e) {
				e.printStackTrace();
			}

			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					intent = new Intent(Album.this, AlbumView.class);
					// The viewer opens at this index; tapping the fourth cell, for example, sends
					// idx 3.
					intent.putExtra("idx", position);
					intent.putExtra("no", no);

					startActivity(intent);
					overridePendingTransition(R.anim.front_start,
							R.anim.front_end);
				}
			});

			return convertView;
		}

	}

	public class AsyncImageTask extends AsyncTask<String, Void, Drawable> {

		private ImageView thumb;
		private int tag;

		public AsyncImageTask(ImageView v) {

			this.thumb = v;
			// Snapshot of the position the view held when the download began.
			tag = (Integer) thumb.getTag();
		}

		protected Drawable doInBackground(String... params) {

			try {
				URL url = new URL(params[0]);

				InputStream is = (InputStream) url.getContent();
				Drawable image = Drawable.createFromStream(is, "");
				is.close();

				return image;

			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// A bad URL or a read failure ends here with null, and onPostExecute then leaves the
			// placeholder.
			return null;
		}

		protected void onPostExecute(Drawable result) {

			// 다른 위치로 재사용된 뷰에는 이미지를 넣지 않음
			if (tag == (Integer) thumb.getTag() && result != null) {
				thumb.setImageDrawable(result);
				thumb.setVisibility(View.VISIBLE);
			}

			super.onPostExecute(result);
		}
	}
}
