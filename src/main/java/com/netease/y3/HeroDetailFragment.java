/*
 * Builds a hero's detail screen from the argument Bundle: avatar, name, ability chart,
 * description, role and tags are filled in directly in onCreateView, while skill icons and
 * recommended item icons are loaded by background tasks. onCreateView stores the skill tab row,
 * the skill content area and the item row in fields before it starts QuerySpellData and
 * LoadPrimaryItemsTask, whose onPostExecute methods add views to those containers. Once skill
 * icons are added, a TabSwitchView joins the tab row to the content area through SpellTabAdapter.
 * Each time that adapter builds a page, it starts an AsyncTooltipRequest that loads tooltip HTML
 * into the page's WebView. Both onPostExecute methods stop when getActivity() is null.
 */
package com.netease.y3;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.netease.y3.db.DataReader;
import com.netease.y3.widget.AssetBitmapLoader;
import com.netease.y3.widget.DataMap;
import com.netease.y3.widget.TabSwitchView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import utils.FileUtil;

public class HeroDetailFragment extends SherlockFragment{
	Bitmap mPlaceHolderBitmap;
	/**
	 * Assigned in onCreateView before either background task starts, so their onPostExecute can
	 * add views here.
	 */
	LinearLayout mSkillTabBox,mPrimaryItemsBox;
	RelativeLayout mSkillContent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPlaceHolderBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_refresh);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {
		
		//获取来自上一屏的参数
		Bundle data = getArguments();
		//载入视图
		View rootView = inflater.inflate(R.layout.fragment_hero_detail, null);
		//初始化视图
		//头像
		ImageView mHeroPic = (ImageView)rootView.findViewById(R.id.hero_pic);
		// Path is the avatar folder, a separator, the "icon" argument and ".jpg"; for icon "12"
		// that is the avatar folder followed by "/12.jpg" on a '/' filesystem.
		AssetBitmapLoader.loadBitmap(getActivity(), mHeroPic, Config.Y_DIR_AVATOR+File.separator+data.getString("icon")+".jpg", null);
		//名称和称号
		TextView mHeroName = (TextView)rootView.findViewById(R.id.hero_name);
		mHeroName.setText(data.getString("name"));
		//静态数据
		DataMap mDataMap = (DataMap)rootView.findViewById(R.id.hero_data);
		// The chart gets five values in this fixed order: control, attack, defence, assist, mana
		// damage, each int widened to float.
		mDataMap.setValues(new float[]{
			data.getInt("control_ability"),
			data.getInt("attack_ability"),
			data.getInt("defence_ability"),
			data.getInt("assist_ability"),
			data.getInt("mana_damage")
		});
		//简介
		TextView mHeroInfo = (TextView)rootView.findViewById(R.id.hero_info);
		mHeroInfo.setText(data.getString("discription"));
		//技能
		mSkillTabBox = (LinearLayout)rootView.findViewById(R.id.hero_skills_tabs);
		mSkillContent = (RelativeLayout)rootView.findViewById(R.id.hero_skills_detail);
		//推荐装备容器
		mPrimaryItemsBox = (LinearLayout)rootView.findViewById(R.id.hero_primary_items);
		
		//英雄定位
		int mSpellType = data.getInt("personal_spell_type");
		String[] mTypes = getActivity().getResources().getStringArray(R.array.locations);
		TextView mHeroType = (TextView)rootView.findViewById(R.id.hero_type);
		// Only types 1 to 3 index the locations array, so it needs at least four entries; any
		// other value leaves the role text as inflated.
		if (mSpellType==1 || mSpellType==2 || mSpellType==3)
			mHeroType.setText(mTypes[mSpellType]);
		
		//英雄标签
		LinearLayout mTagBox = (LinearLayout)rootView.findViewById(R.id.hero_tags);
		ArrayList<String> tags = new ArrayList<String>();
		tags.add(data.getString("property_tag"));
		String suitableForNovice = data.getString("is_suitable_for_novice");
		Debug.i("is_suitable:"+suitableForNovice);
		// The argument must contain this key, since equals is called on the value directly; only
		// the exact text "true" adds the novice tag.
		if (suitableForNovice.equals("true")){
			tags.add("新手");
		}
		String tagsAppend = data.getString("characteristic_description");
		if (tagsAppend != null && !"".equals(tagsAppend.trim())){
			// "[|]" matches a literal pipe, because a bare "|" would be an empty regex
			// alternation; "a||b" gives "a", "", "b", and the blank piece is skipped below.
			for (String t:tagsAppend.split("[|]")){
				if (!"".equals(t.trim()))
					tags.add(t);
			}
		}
		// Tags appear in this order: property tag, novice tag, then the characteristic pieces.
		addTags(mTagBox, tags);
		
		//查询5个技能信息
		Bundle[] spells = new Bundle[5];
		spells[0] = data.getBundle("spell_id0");
		spells[1] = data.getBundle("spell_id1");
		spells[2] = data.getBundle("spell_id2");
		spells[3] = data.getBundle("spell_id3");
		spells[4] = data.getBundle("personal_spell");
		// The personal spell must stay fifth, because index 4 selects the equipment icon folder in
		// QuerySpellData and the PERSONAL_SPELL type in SpellTabAdapter.
		new QuerySpellData().execute(spells);
		//查询6个装备信息
		String[] primary = new String[]{
				data.getString("primary_item_id1"),
				data.getString("primary_item_id2"),
				data.getString("primary_item_id3"),
				data.getString("primary_item_id4"),
				data.getString("primary_item_id5"),
				data.getString("primary_item_id6")
		};
		loadPrimaryItems(primary);
		
		return rootView;
	}
	
	private void addTags(LinearLayout parent, ArrayList<String> tags){
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// One LayoutParams object with a 10 px right margin is shared by every tag view.
		lp.rightMargin = 10;
		int l = tags.size();
		for (int i=0; i<l; i++){
			TextView mHeroTag = (TextView)LayoutInflater.from(getActivity()).inflate(R.layout.tag, null);
			mHeroTag.setText(tags.get(i));
			mHeroTag.setLayoutParams(lp);
			parent.addView(mHeroTag);
		}
	}
	
	private void loadPrimaryItems(String[] primary){
		new LoadPrimaryItemsTask().execute(primary);
	}
	
	void appendSpellIcons(ArrayList<Bundle> spells){
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(64,64);
		lp.setMargins(10, 10, 10, 10);
		int l = spells.size();
		for (int i=0; i<l; i++){
			ImageView spell = new ImageView(getActivity());
			spell.setBackgroundResource(R.drawable.bg_icon);
			byte[] byteImage = spells.get(i).getByteArray("pic");
			// Only spells with a non-empty picture get an icon view.
			if (byteImage.length>0){
				spell.setImageBitmap(BitmapFactory.decodeByteArray(byteImage, 0, byteImage.length));
				spell.setScaleType(ImageView.ScaleType.CENTER_CROP);
				spell.setPadding(3, 3, 3, 3);
				spell.setLayoutParams(lp);
				mSkillTabBox.addView(spell);
			}
		}
		System.gc();
	}
	
	/**
	 * Static and holding the WebView through a WeakReference, so a pending query does not keep the
	 * view reachable.
	 */
	static class AsyncTooltipRequest extends AsyncTask<Integer, Void, String> {
		final static int COMMON_SPELL = 1;
	    final static int PERSONAL_SPELL = 2;
        WeakReference<WebView> mView;
        Context mContext;
        int mType;
        String mName;
        public AsyncTooltipRequest (Context context, String name, WebView view, int type){
        	mView = new WeakReference<WebView>(view);
        	mContext = context;
        	mType = type;
        	mName = name;
        }
        
		@Override
		protected String doInBackground(Integer... params) {
			// params[0] is the spell's tooltip_id, turned into a string key for the tooltip
			// lookup.
			String id = String.valueOf(params[0]);
			DataReader reader = DataReader.getReader(mContext);
			String result = reader.getTooltip(id);
			String content = TooltipParser.getTooltip(mName, result);
			// Each task opens its own reader and closes it once the HTML is built.
			reader.close();
			return content;
		}
	
		@Override
		protected void onPostExecute(String result) {
			WebView view = mView.get();
			if (view != null && result != null){
				// The HTML is loaded as data with no base URL, decoded as UTF-8.
				view.loadDataWithBaseURL(null, result, "text/html", "utf-8",null);
			}
		}
    }
	
	/**
	 * A non-static inner class, so it can reach getActivity() and mPrimaryItemsBox.
	 */
	class LoadPrimaryItemsTask extends AsyncTask<String, Void, ArrayList<Bitmap>>{

			@Override
			protected ArrayList<Bitmap> doInBackground(String... params) {
				Debug.i("loading primary items "+params.length);
				// The activity is gone once the user has left the screen; nothing is loaded then.
				Context context = getActivity();
				if (context == null)
					return new ArrayList<Bitmap>();
				DataReader reader = DataReader.getReader(context);
				ArrayList<Bundle> items = reader.getItemsOrderly(params);
				reader.getReadableDatabase().close();
				ArrayList<Bitmap> bms = new ArrayList<Bitmap>();
				AssetManager amgr = context.getAssets();
				for (int i=0,l=items.size(); i<l; i++){
					try {
						Debug.i(items.get(i).getString("icon_id"));
						// The asset path is the item folder plus icon_id plus ".jpg"; an item
						// whose asset fails to open is left out, so the list can be shorter than
						// the items.
						InputStream is = amgr.open(Config.Y_DIR_ITEM+"/"+items.get(i).getString("icon_id")+".jpg");
						bms.add(BitmapFactory.decodeStream(is));
						is.close();
					} 
					catch (IOException e) {
						e.printStackTrace();
					}
				}
				return bms;
			}

			@Override
			protected void onPostExecute(ArrayList<Bitmap> icons) {
				
				// Nothing is added when no icon could be decoded or the user has left the screen.
				if (icons.size()<=0 || getActivity() == null) 
					return;
				LayoutInflater inflater = getActivity().getLayoutInflater();
				for (int i=0; i<icons.size(); i++){
					Bitmap bm = icons.get(i);
					if (bm!=null){
						LinearLayout ic = (LinearLayout)inflater.inflate(R.layout.icon2, null);
						((ImageView)ic.findViewById(R.id.icon)).setImageBitmap(bm);
						mPrimaryItemsBox.addView(ic);
						LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)ic.getLayoutParams();
						// With a measured width of 600, each icon is 100 px wide, giving six per
						// row; at 100 px or less, as before the first layout pass, the inflated
						// width stays.
						if(mPrimaryItemsBox.getMeasuredWidth()>100)
							lp.width=mPrimaryItemsBox.getMeasuredWidth()/6; 
						ic.setLayoutParams(lp);
					}
				}
				System.gc();
			}
		
	}
	
	class QuerySpellData extends AsyncTask<Bundle, Void, ArrayList<Bundle>>{

		@Override
		protected ArrayList<Bundle> doInBackground(Bundle... params) {
			ArrayList<Bundle> spells = new ArrayList<Bundle>();
			// Exactly five bundles are expected; a null entry stays in the list and fails inside
			// the try below, and onPostExecute then skips it.
			spells.add(params[0]);
			spells.add(params[1]);
			spells.add(params[2]);
			spells.add(params[3]);
			spells.add(params[4]);
			
	    	InputStream is;
	            ByteArrayOutputStream bt;
	            byte[] buffer = new byte[1024];
	            int count;
	            for (int i=0; i<spells.size(); i++){
	              // A spell whose icon can't be read only loses its own icon.
	              try{
	            	// The four common spells use the skill folder with the int icon as file name.
	            	if (i<4)
	            		is = FileUtil.getResourceImage(getActivity(), Config.Y_DIR_SKILL+File.separator+spells.get(i).getInt("icon")+".png");
	            	else{
	            		String equipId = String.valueOf(spells.get(i).getInt("icon"));
	            		is = FileUtil.getResourceImage(getActivity(), Config.Y_DIR_EQUIP+File.separator+equipId.substring(0, equipId.length()-1)+".png");
	            	}
	      			bt = new ByteArrayOutputStream();
		            // Copies the stream in 1024-byte chunks until read returns -1.
		            while((count = is.read(buffer))>0){
		            	bt.write(buffer, 0, count);
		            }
		            is.close();
		            // The image bytes travel to the UI thread inside each spell's own Bundle under
		            // "pic".
		            spells.get(i).putByteArray("pic", bt.toByteArray());
	              }catch(Exception e){
	        		e.printStackTrace();
	              }
	            }
			return spells;
		}

		@Override
		protected void onPostExecute(ArrayList<Bundle> spells) {
			// The user has left the screen.
			if (getActivity() == null)
				return;
			LayoutInflater inflater = getActivity().getLayoutInflater();
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Square cells, one fifth of the row each: a 400 px row gives 80 by 80 icons; the same
			// params object is shared by every icon.
			lp.width = mSkillTabBox.getMeasuredWidth()/5;
			lp.height = lp.width;
			for (Bundle r:spells){
				if (r!=null){
					byte[] byteImage = r.getByteArray("pic");
					if (byteImage!=null && byteImage.length>0){
						LinearLayout box = (LinearLayout)inflater.inflate(R.layout.icon2, null);
						box.setLayoutParams(lp);
						ImageView spell = (ImageView)box.findViewById(R.id.icon);
						spell.setImageBitmap(BitmapFactory.decodeByteArray(byteImage, 0, byteImage.length));
						mSkillTabBox.addView(box);
					}
				}
			}
			System.gc();
			
			// Tabs are built only if at least one icon was added; the adapter receives the full
			// list of five.
			if (mSkillTabBox.getChildCount() > 0)
				new TabSwitchView(mSkillTabBox,mSkillContent,new SpellTabAdapter(spells));
		}
		
	}
	
	private class SpellTabAdapter extends BaseAdapter{
		ArrayList<Bundle> mSpells;
		public SpellTabAdapter(ArrayList<Bundle> spells){
			mSpells = spells;
		}
		
		@Override
		public int getCount() {
			return mSpells.size();
		}

		@Override
		public Object getItem(int position) {
			return mSpells.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The item id is the spell bundle's "id" int.
			return mSpells.get(position).getInt("id");
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			WebView tip;
			// A fresh WebView is set up for UTF-8 text with a transparent background; a recycled
			// one keeps those settings.
			if (convertView==null){
				tip = (WebView) LayoutInflater.from(getActivity()).inflate(R.layout.tooltip, null);
				tip.getSettings().setDefaultTextEncodingName("utf-8");
				tip.setFadingEdgeLength(0);
				tip.setBackgroundColor(Color.TRANSPARENT);
			}else
				tip = (WebView)convertView;
			//清空
			tip.loadUrl("about:blank");
			// Position 4 is the personal spell, matching the order of the spells array in
			// onCreateView.
			new AsyncTooltipRequest(getActivity(), mSpells.get(position).getString("name"),tip,position==4?AsyncTooltipRequest.PERSONAL_SPELL:AsyncTooltipRequest.COMMON_SPELL)
			.execute(mSpells.get(position).getInt("tooltip_id"));
			return tip;
		}
		
	}
}
