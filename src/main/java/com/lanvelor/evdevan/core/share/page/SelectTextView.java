/*
 * Builds, entirely in code, a picker for short captions: a top row holds a select icon, a
 * single-line input box and a confirm button, and a list of captions fills the space below it.
 * Each caption in mTexts has a flag at the same index in selectPostions, where 1 means selected
 * and 0 means not. Tapping a row flips its flag, redraws the list and reports the change through
 * SelectTextListener. Confirming typed text only checks it and passes it to the listener; captions
 * enter the list only through addTexts and addText. The list and the adapter share one List
 * object, so changes to mTexts show after notifyDataSetChanged.
 */
package com.lanvelor.evdevan.core.share.page;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvelor.evdevan.core.update.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class SelectTextView extends RelativeLayout{

	/**
	 * Fixed ids, so the RelativeLayout rules RIGHT_OF and BELOW can refer to siblings that are
	 * created in code.
	 */
	private int iv_select_id = 10010;
	private int edt_input_id = 10011;
	private int lv_texts_id = 10012;
	private int rl_top_layout_id = 10013;
	
	private Bitmap mSelectedBm;
	private Bitmap mUnselectedBm;
	private Bitmap mBtnPress;
	private Bitmap mBtnNormal;
	
	private ImageView mIvSelect;
	private EditText mEdtInput;
	private ImageView mIvComfirm;
	private ListView mLvText;
	
	/**
	 * Kept the same length as mTexts by addTexts and addText, and stays null until one of them
	 * runs.
	 */
	private int[] selectPostions;
	
	private List<String> mTexts;
	private MyAdapter mAdapter;
	/**
	 * One Toast is reused, so a new message replaces the one on screen instead of queuing behind
	 * it.
	 */
	private Toast mToast;
	
	private SelectTextListener mSelectTextListener = null;

	public SelectTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		initView(context);
	}

	public SelectTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initView(context);
	}

	public SelectTextView(Context context) {
		super(context);
		
		initView(context);
	}
	
	private void initView(Context context){
		
		// Must run before any view is built, because the icons are given their bitmaps right away;
		// the images are read once here, so later changes to SharePageRes do not reach this view.
		loadResource();
		
		// The top row is 40 dp high, and the list is placed below it through rl_top_layout_id.
		LayoutParams topParams = new LayoutParams(LayoutParams.MATCH_PARENT, ScreenUtil.dpiToPx(40));
		topParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		RelativeLayout mRlTopLayout = new RelativeLayout(context);
		mRlTopLayout.setId(rl_top_layout_id);
		addView(mRlTopLayout, topParams);
		
		//select imageview
		LayoutParams ivSelParams = new LayoutParams(ScreenUtil.dpiToPx(25), ScreenUtil.dpiToPx(25));
		ivSelParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		ivSelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		mIvSelect = new ImageView(getContext());
		mIvSelect.setId(iv_select_id );
		mIvSelect.setPadding(ScreenUtil.dpiToPx(5), 0, 0, 0);
		mIvSelect.setImageBitmap(mUnselectedBm);
		mIvSelect.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only swaps the icon and redraws the list; no row flag changes and no listener is
				// called.
				mIvSelect.setImageBitmap(mSelectedBm);
				mAdapter.notifyDataSetChanged();
			}
		});
		mRlTopLayout.addView(mIvSelect, ivSelParams);
		
		//edittext
		LayoutParams editParams = new LayoutParams(ScreenUtil.dpiToPx(200), ScreenUtil.dpiToPx(35));
		editParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		editParams.addRule(RelativeLayout.RIGHT_OF, iv_select_id);
		editParams.setMargins(ScreenUtil.dpiToPx(10), 0, 0, 0);
		mEdtInput = new EditText(context);
		mEdtInput.setId(edt_input_id );
		mEdtInput.setHint("输入文字");
		mEdtInput.setHintTextColor(Color.parseColor("#FF7F24"));
		mEdtInput.setSingleLine();
		mEdtInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtil.dpiToPx(12));
		mEdtInput.setGravity(Gravity.CENTER_VERTICAL);
		mEdtInput.setFocusable(true);
		// This watcher uses mIvComfirm, which is created further down; that works because text can
		// only change after initView has finished.
		mEdtInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				// Trimmed length decides the state, so text made only of spaces counts as empty:
				// the confirm and select images go back to normal, and any other text lights both.
				if(s.toString().trim().length() == 0){//按钮变暗
					mIvComfirm.setImageBitmap(mBtnNormal);
					mIvSelect.setImageBitmap(mUnselectedBm);
				}else{
					mIvComfirm.setImageBitmap(mBtnPress);
					mIvSelect.setImageBitmap(mSelectedBm);
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				if(mSelectTextListener != null){
					mSelectTextListener.onInputingBefore(s.toString());
				}
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(mSelectTextListener != null){
					mSelectTextListener.onInputingAfter(s.toString());
				}
			}
		});
		
		mRlTopLayout.addView(mEdtInput, editParams);
		
		//comfirm button
		LayoutParams btnParams = new LayoutParams(ScreenUtil.dpiToPx(50), ScreenUtil.dpiToPx(31));
		btnParams.addRule(RelativeLayout.ALIGN_TOP, edt_input_id);
		btnParams.addRule(RelativeLayout.RIGHT_OF, edt_input_id);
		btnParams.setMargins(ScreenUtil.dpiToPx(5), 0, 0, 0);
		mIvComfirm = new ImageView(context);
		mIvComfirm.setImageBitmap(mBtnNormal);
		mIvComfirm.setScaleType(ScaleType.FIT_CENTER);
		mIvComfirm.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With no listener set, a tap does nothing at all, and the input is not cleared.
				if(mSelectTextListener != null){
					String text = mEdtInput.getText().toString();
					
					// The limit is checked on the untrimmed text: 19 letters plus two trailing
					// spaces is 21 characters and is rejected, even though the trimmed text is 19.
					if(text.length() > 20){
						toastCover("自定义文本长度不可以超过20哟~");
						return ;
					}
					
					if(text.trim().length() > 0){
						
						// The duplicate check uses the trimmed text, the one the listener receives.
						if(mTexts.contains(text.trim())){
							toastCover("文案已存在");
							return ;
						}else{
							// The view does not add the text to mTexts here; only addText puts it
							// in the list.
							mSelectTextListener.onInputintCompelete(text.trim());
						}
					}
					// Reached after a successful confirm or with blank input; the too-long and
					// duplicate cases return early and leave the text in place for editing.
					mEdtInput.setText("");
				}
			}
		});
		mRlTopLayout.addView(mIvComfirm, btnParams);
		
		//text list
		mTexts = new ArrayList<String>();
		// The adapter keeps a reference to mTexts, not a copy.
		mAdapter = new MyAdapter(mTexts);
		RelativeLayout.LayoutParams lvParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lvParams.addRule(BELOW, rl_top_layout_id);
		mLvText = new ListView(context);
		mLvText.setId(lv_texts_id);
		mLvText.setAdapter(mAdapter);
		mLvText.setDividerHeight(0);
		mLvText.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// Toggles between 1 and 0; any other stored value counts as unselected and becomes
				// 1.
				if(selectPostions[position] == 1){
					selectPostions[position] = 0;
				}else{
					selectPostions[position] = 1;
				}
				
				mAdapter.notifyDataSetChanged();
				if(mSelectTextListener != null){
					// The new state of the flag decides which callback runs, and each gets the row
					// index and its caption.
					if(selectPostions[position] != 1){
						mSelectTextListener.onUnselected(position, mTexts.get(position));
					}else{
						mSelectTextListener.onSelected(position, mTexts.get(position));
					}
				}
			}
		});
		addView(mLvText, lvParams);
	}
	
	private void loadResource(){
		mSelectedBm = SharePageRes.selectedBm;
		mUnselectedBm = SharePageRes.unselectedBm;
		mBtnPress = SharePageRes.pressBtnBm;
		mBtnNormal = SharePageRes.normalBtnBm;
	}
	
	private void toastCover(String content){
		if(mToast == null){
			mToast = Toast.makeText(getContext(), content, Toast.LENGTH_SHORT);
		}else{
			mToast.setText(content);
			mToast.setDuration(Toast.LENGTH_SHORT);
		}
		
		mToast.show();
	}
	
	/**
	 * A null or empty list is ignored. Otherwise the new items go after the existing ones, the
	 * adapter is rebuilt, and every flag is reset so that only row 0 is selected. For example, 2
	 * existing rows plus 3 new ones give flags [1,0,0,0,0], whatever was selected before.
	 */
	public void addTexts(List<String> texts){

		if(texts != null && texts.size() != 0){
			
			mTexts.addAll(texts);
			mAdapter = new MyAdapter(mTexts);
			mLvText.setAdapter(mAdapter);
			
			selectPostions = new int[mTexts.size()];
			selectPostions[0] = 1;
		}
	}
	
	/**
	 * 
	 * @param text 添加的文案
	 * @param selectFlag 0代表不选中，非0代表选中
	 */
	public void addText(String text, int selectFlag){
		
		if(text != null){
			// New captions go to the top, so every existing row moves down by one.
			mTexts.add(0, text);
			
			// The flags are rebuilt one longer to follow that shift: old flags [1,0] with
			// selectFlag 0 become [0,1,0].
			int[] tempSelectPostions = new int[mTexts.size()];
			tempSelectPostions[0] = selectFlag;
			
			// When no flags exist yet, only the new entry's flag is set.
			if(selectPostions != null){
				for(int i = 0 ; i < selectPostions.length ; i++){
					tempSelectPostions[i+1] = selectPostions[i];
				}
			}
			
			selectPostions = tempSelectPostions;
			
			// The scroll back to the top runs 200 ms later, after the notifyDataSetChanged call
			// below has been issued, so the new first row is the one shown.
			postDelayed(new Runnable() {
				
				@Override
				public void run() {
					mLvText.setSelection(0);
				}
			}, 200);
			mAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Reads the same list as the outer view, and uses the row position as the item id.
	 */
	class MyAdapter extends BaseAdapter{

		private List<String> mData;
		
		public MyAdapter(List<String> data) {
			this.mData = data;
		}
		
		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		class ViewHolder{
			ImageView iv;
			TextView tv;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder vh ;
			
			// Rows are built in code the first time and later reused; the ViewHolder stored in the
			// tag saves looking up the child views again.
			if(convertView == null){
				vh = new ViewHolder();
				
				convertView = new RelativeLayout(getContext());
				
				//滑动列表
				LayoutParams ivParams = new LayoutParams(ScreenUtil.dpiToPx(25), ScreenUtil.dpiToPx(25));
				ivParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
				ivParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
				
				vh.iv = new ImageView(getContext());
				// This id is unique only within one row, where the caption's RIGHT_OF rule uses
				// it.
				vh.iv.setId(10000);
				vh.iv.setPadding(ScreenUtil.dpiToPx(5), 0, 0, 0);
				((RelativeLayout)convertView).addView(vh.iv, ivParams);
				
				LayoutParams tvParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				tvParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
				tvParams.addRule(RelativeLayout.RIGHT_OF, 10000);
				vh.tv = new TextView(getContext());
				vh.tv.setPadding(ScreenUtil.dpiToPx(10), 0, 0, 0);
				((RelativeLayout)convertView).addView(vh.tv, tvParams);
				convertView.setTag(vh);
			}else{
				vh = (ViewHolder)convertView.getTag();
			}
			
			vh.tv.setText(mData.get(position));
			
			// Reads the outer view's flag array, which has no entries until addTexts or addText
			// has run; an adapter with rows before that fails here.
			if(selectPostions[position] == 1){
				vh.iv.setImageBitmap(mSelectedBm);
				vh.tv.setTextColor(Color.parseColor("#FF7F24"));
			}else{
				vh.iv.setImageBitmap(mUnselectedBm);
				vh.tv.setTextColor(Color.parseColor("#8C8C8C"));
			}
			
			return convertView;
		}
	}
	
	public void release(){
		mTexts = null;
	}
	
	public void setSelectTextListener(SelectTextListener listener){
		mSelectTextListener = listener;
	}
	
	/**
	 * Looks for the first caption equal to content, clears its flag and redraws the list. It
	 * returns false if the caption is absent, and it does not call the listener.
	 */
	public boolean unselect(String content){
		
		boolean result = false;
		
		if(mTexts.contains(content)){
			
			int index = mTexts.indexOf(content);
			
			selectPostions[index] = 0;
			mAdapter.notifyDataSetChanged();
			
			result =  true;
		}
		
		return result;
	}
	
	public interface SelectTextListener{
		void onSelected(int position, String content);
		void onUnselected(int position, String content);
		void onInputingBefore(String currentInput);
		void onInputingAfter(String currentInput);
		void onInputintCompelete(String content);
	}
}
