/*
 * Loads one video's details from the nextlink extra on a pool thread, then on the UI thread fills
 * the text views and poster. For each source in the reply it builds an episode list and a radio
 * button at the same index in domains, sourceIds and sources. readRecord then checks the source
 * last played, both after loading and on each resume. Play sends the checked index's episode list
 * and ids to MediaActivity, and adds the saved episode and time only when the checked source
 * matches the record.
 */
package com.meltavel.vod;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.meltavel.vod.db.CollectionRecord;
import com.meltavel.vod.domain.Album;
import com.meltavel.vod.domain.VideoInfo;
import com.meltavel.vod.newwork.NetUtil;
import com.meltavel.vod.utils.Logger;
import com.meltavel.vod.utils.ThreadPoolManager;
import com.meltavel.vod.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Details of the video at nextlink: its fields, one radio button per source, and Play, which
 * resumes from the play history when the checked source is the one played last.
 */
public class VodDetailsActivity extends Activity {

	private ImageView iv_details_poster;
	private TextView tv_details_name, tv_details_director, tv_details_actors, tv_details_year,
			tv_details_video_introduce;
	private RadioGroup rg_video_details_resources;
	private String vodtype;
	private String videoId;
	private String vodname;
	/**
	 * domains, sourceIds and sources run parallel to the radio group's children: index i of each
	 * belongs to the i-th button, which play and readRecord rely on.
	 */
	private ArrayList<String> domains = new ArrayList<String>();
	private ArrayList<String> sourceIds = new ArrayList<String>();
	private ArrayList<ArrayList<VideoInfo>> sources = new ArrayList<ArrayList<VideoInfo>>();
	private CollectionRecord cRecord = new CollectionRecord();
	/**
	 * The record read last, or null when this video has none; play reads it to resume.
	 */
	private Album album;

	/**
	 * Runs on the UI thread; msg.obj is the reply body, or null when the fetch failed, in which
	 * case the JSONObject constructor throws and the error toast shows.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Utils.loadingClose();
			try {
				showDetails(new JSONObject((String) msg.obj));
			} catch (Exception e) {
				Logger.v("joychang", "details failed: " + e);
				Utils.showToast(VodDetailsActivity.this, getString(R.string.str_data_loading_error), R.drawable.toast_err);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_details);
		vodtype = getIntent().getStringExtra("vodtype");
		final String nextlink = getIntent().getStringExtra("nextlink");
		iv_details_poster = (ImageView) findViewById(R.id.iv_details_poster);
		tv_details_name = (TextView) findViewById(R.id.tv_details_name);
		tv_details_director = (TextView) findViewById(R.id.tv_details_director);
		tv_details_actors = (TextView) findViewById(R.id.tv_details_actors);
		tv_details_year = (TextView) findViewById(R.id.tv_details_year);
		tv_details_video_introduce = (TextView) findViewById(R.id.tv_details_video_introduce);
		rg_video_details_resources = (RadioGroup) findViewById(R.id.rg_video_details_resources);
		((Button) findViewById(R.id.b_details_play)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				play();
			}
		});
		// The dialog stays until handleMessage closes it, whatever the result.
		Utils.loadingShow(this, "", getString(R.string.str_data_loading));
		ThreadPoolManager.getInstance().addTask(new Runnable() {

			@Override
			public void run() {
				handler.sendMessage(handler.obtainMessage(0, NetUtil.get(nextlink)));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// videoId is null until showDetails has run, so a resume before the reply arrives reads
		// nothing, while later resumes, such as a return from the player, pick up the updated
		// record.
		if (videoId != null) {
			readRecord();
		}
	}

	private void showDetails(JSONObject json) throws JSONException {
		// getString and getJSONArray throw on a missing id, title or sources, while the opt calls
		// give an empty string, so a reply without a director still shows.
		videoId = json.getString("id");
		vodname = json.getString("title");
		tv_details_name.setText(vodname);
		tv_details_director.setText("导演：" + json.optString("director"));
		tv_details_actors.setText("主演：" + json.optString("actors"));
		tv_details_year.setText("年份：" + json.optString("year"));
		tv_details_video_introduce.setText(json.optString("intro"));
		ImageLoader.getInstance().displayImage(json.optString("pic"), iv_details_poster);
		JSONArray array = json.getJSONArray("sources");
		for (int i = 0; i < array.length(); i++) {
			JSONObject source = array.getJSONObject(i);
			String domain = source.getString("domain");
			// getIdentifier returns 0 when no string named vod_ plus the domain exists, and
			// getString(0) below then throws, which the handler reports as a loading error.
			int sourceId = getResources().getIdentifier("vod_" + domain, "string", getPackageName());
			JSONArray episodes = source.getJSONArray("episodes");
			ArrayList<VideoInfo> videoInfo = new ArrayList<VideoInfo>();
			for (int j = 0; j < episodes.length(); j++) {
				JSONObject episode = episodes.getJSONObject(j);
				videoInfo.add(new VideoInfo(episode.getString("title"), episode.getString("url")));
			}
			domains.add(domain);
			// The resource id as text identifies a source; readRecord and play compare it with the
			// album's source type.
			sourceIds.add(String.valueOf(sourceId));
			sources.add(videoInfo);
			RadioButton rb = (RadioButton) getLayoutInflater().inflate(R.layout.video_detail_rb,
					rg_video_details_resources, false);
			rb.setText(getString(sourceId));
			rg_video_details_resources.addView(rb);
			// The first source is checked by default, after addView has put it in the group;
			// readRecord may move the check afterwards.
			if (i == 0) {
				rg_video_details_resources.check(rb.getId());
			}
		}
		readRecord();
	}

	/**
	 * Reads this video's play history and checks the source it was played from.
	 */
	private void readRecord() {
		cRecord.open(this);
		album = cRecord.getCollevtionRecordById(videoId);
		cRecord.close();
		// indexOf gives -1 when the saved source is not offered now, which leaves the current
		// check as it is.
		int index = album == null ? -1 : sourceIds.indexOf(album.getAlbumSourceType());
		if (index >= 0) {
			rg_video_details_resources.check(rg_video_details_resources.getChildAt(index).getId());
		}
	}

	private void play() {
		// With nothing checked the id is -1, findViewById gives null and indexOfChild(null) gives
		// -1, so Play does nothing until a source is checked.
		int index = rg_video_details_resources.indexOfChild(
				findViewById(rg_video_details_resources.getCheckedRadioButtonId()));
		if (index < 0) {
			return;
		}
		Intent intent = new Intent(this, MediaActivity.class);
		intent.putParcelableArrayListExtra("videoinfo", sources.get(index));
		intent.putExtra("vodtype", vodtype);
		intent.putExtra("videoId", videoId);
		intent.putExtra("vodname", vodname);
		intent.putExtra("domain", domains.get(index));
		intent.putExtra("sourceId", sourceIds.get(index));
		// The saved playIndex and collectionTime go only with the source they were recorded on;
		// for any other source these extras are left out.
		if (album != null && sourceIds.get(index).equals(album.getAlbumSourceType())) {
			intent.putExtra("playIndex", album.getPlayIndex());
			intent.putExtra("collectionTime", album.getCollectionTime());
		}
		startActivity(intent);
	}
}
