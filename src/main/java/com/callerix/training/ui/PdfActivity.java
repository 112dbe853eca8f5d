/*
 * Shows a PDF named by the intent extra "name" in a paged list, with a "current/total" page label.
 * For the cookbook and the service guide, it first fetches a JSON list from the server into a
 * local file and then reads that file. The first entry's URL is compared with the one stored in
 * the "cookbook" preferences. If they match, or there is no network, the local PDF is opened
 * through getFile. Otherwise downloadPDF fetches the PDF again and stores the new URL. Any other
 * name is opened straight from the resource directory.
 */
package com.callerix.training.ui;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.pdf.MuPDFCore;
import com.callerix.training.MyApp;
import com.callerix.training.adapter.ListViewPdfAdapter;
import com.callerix.training.bean.CookBook;
import com.callerix.training.bean.CookOrGuide;
import com.callerix.training.bean.Guide;
import com.callerix.training.img.util.ImageScal;
import com.callerix.cloudclassroom_dlyxx.tools.UIs;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.List;

/**
 *
 *	功能：查看教学指南或者菜谱的PDF文件
 */
public class PdfActivity extends BaseActivity implements View.OnClickListener{

	private TextView tView, tvOtherPdfPage;
	private ListView mListView;
	private ListViewPdfAdapter listViewAdapter;
	private LayoutInflater mInflater;

	/**
	 * target is the local JSON path that getData downloads into and the parse methods read.
	 * cookUrl and guideUrl hold the first entry's URL until a download succeeds and it is saved.
	 */
	private String json, target, cookUrl, guideUrl, url;
	/**
	 * Local PDF path, the resource directory plus the intent name. It is both the download
	 * destination and the file that is opened.
	 */
	private String pathString;
	/**
	 * Holds "cookurl" and "guideurl", the last URLs downloaded in full for each document.
	 */
	private SharedPreferences sp;
	protected static final Class<Object> CookBook = null;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ta_activity_pdf);

	    mInflater = getLayoutInflater();
	    sp = this.getSharedPreferences("cookbook", MODE_PRIVATE);

	    findView();

		String name = getIntent().getStringExtra("name");
		// The branches below use name.equals, so this extra must be present.
		pathString = MyApp.ta_getResourceDir()+"/"+name;

		if (name.equals(getResources().getString(R.string.cookbook))) {//食谱
			target = MyApp.ta_getResourceDir()+"/"+"cookbook.json";

			tView.setText(name);
			// With no network the JSON left at target by an earlier run is parsed instead.
			if (netWorkUtil.isNetworkAvailable()) {
				dialog_loading.show();
				url = "https://www.training-center.example/ta/device/cook.action";
				getData();
			}else{
				parseCookJson();
			}

		}else if (name.equals(getResources().getString(R.string.service_guide))) {//教学指南

			target = MyApp.ta_getResourceDir()+"/"+"guide.json";

			tView.setText(name);
			if (netWorkUtil.isNetworkAvailable()) {
				dialog_loading.show();
				url = "https://www.training-center.example/ta/device/guide.action";
				getData();
			}else{
				parseGuidJson();
			}

		}else {//其他文件直接打开

			// For plain files there is no download step; the file must already exist at
			// pathString.
			openOtherPdf(pathString);
		}

	}

	private void findView() {
		tView = (TextView) findViewById(R.id.tv_title);
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		mListView = (ListView) findViewById(R.id.lv_pdf);
		tvOtherPdfPage = (TextView) findViewById(R.id.tv_pdf_page);
		iv_back.setOnClickListener(this);
		tView.setText(getResources().getString(R.string.data));
	}

	@Override
	protected void onStart() {
		super.onStart();
	
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;

		default:
			break;
		}
	}

    /**
     * Throws whatever the MuPDFCore constructor throws. A document that opens but has zero pages
     * returns null, so the caller shows "error 1" for an empty PDF and "error 2" for an exception.
     */
    private MuPDFCore getPdfCore(String filePath) throws Exception {
        MuPDFCore core;
        int slashPos = filePath.lastIndexOf('/');
        String fileName = new String(slashPos == -1 ? filePath
                        : filePath.substring(slashPos + 1));

        core = new MuPDFCore(this, filePath);
        if (core != null && core.countPages() == 0)
            core = null;

        return core;
    }

    /**
     * 打开除教学指南和菜谱外的其他PDF文件
     * @param bookfile
     */
	private void openOtherPdf(String bookfile) {
		File pdfFile = new File(bookfile);
        try {
			MuPDFCore core = getPdfCore(pdfFile.getAbsolutePath());
			if (core == null) {
				new AlertDialog.Builder(PdfActivity.this).setMessage("解析文件错误1!")
						  .setPositiveButton("确定", null).show();
			}else {
				// The adapter supplies one list row per page, so getCount is the page total used
				// in the label.
				listViewAdapter=new ListViewPdfAdapter(mInflater, core, mListView);
				mListView.setAdapter(listViewAdapter);
		
				tvOtherPdfPage.setVisibility(View.VISIBLE);
				tvOtherPdfPage.setText("1/"+listViewAdapter.getCount());
			}
			
			// The listener is attached even when core is null, in which case the list has no
			// adapter and the label stays hidden.
			mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
				
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					switch (scrollState) {
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
	
						break;
					case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
	
						break;
					case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					
						break;
					}
				}
				
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					// firstVisibleItem is zero-based. With row 4 at the top of a 20-page list, the
					// label reads "5/20".
					tvOtherPdfPage.setText(firstVisibleItem+1+"/"+totalItemCount);
				}
			});
		} catch (Exception e) {
			new AlertDialog.Builder(PdfActivity.this).setMessage("解析文件错误2!")
		                .setPositiveButton("确定", null).show();
		}
	}

	/**
	 * 下载pdf文件
	 * @param urlString 网络路径
	 */
	public void downloadPDF(String urlString){

        com.lidroid.xutils.HttpUtils http = netWorkUtil.getHttp();
        // Writes the PDF over pathString, so a failed download still leaves getFile's earlier copy
        // untouched only if the library does not truncate it first.
        http.download(urlString, pathString, new RequestCallBack<File>() {

			@Override
			public void onSuccess(ResponseInfo<File> arg0) {
				dialog_loading.dismiss();
				openOtherPdf(pathString);

				// The URL is saved only after the file arrived. After a failure the stored URL
				// still differs, so the next open downloads again.
				SharedPreferences.Editor edit = sp.edit();
				// pathString contains the cookbook title only on the cookbook branch, which
				// selects which key is updated.
				if (pathString.contains(getResources().getString(R.string.cookbook))) {
					edit.putString("cookurl", cookUrl);
				}else {
					edit.putString("guideurl", guideUrl);
				}
				edit.commit();
			}

			@Override
			public void onFailure(HttpException arg0,String arg1) {
				dialog_loading.dismiss();
				UIs.showToast(PdfActivity.this, "下载失败！");
			}
        });
	}

	/**
	 * 文件存在直接打开，不存在则提示
	 */
	public void getFile(){
		File file = new File(pathString);

		if (file.exists()) {//文件存在直接打开
			openOtherPdf(pathString);

		}else {//文件不存在
			UIs.showToast(this, "文件不存在！");
		}
	}

	/**
	 * 访问网络获取json
	 */
	public void getData(){
		
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", ""+MyApp.login.getUser_id());

		com.lidroid.xutils.HttpUtils http = netWorkUtil.getHttp();
		// Both callbacks parse target. A failed request therefore falls back to whatever JSON a
		// previous successful run left there.
		http.download(HttpRequest.HttpMethod.POST, url, target, params,new RequestCallBack<File>() {
 
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				dialog_loading.dismiss();				
				// Dispatches on the file name chosen in onCreate rather than on the request URL.
				if (target.contains("guide.json")) {
					parseGuidJson();
    			}else {
    				parseCookJson();
    			}
			}

			@Override
			public void onSuccess(ResponseInfo<File> arg0) {
				dialog_loading.dismiss();				
    			if (target.contains("guide.json")) {
					parseGuidJson();
    			}else {
    				parseCookJson();
    			}
			}
		});
	}

	/**
	 * 菜谱json解析并交互
	 */
	public void parseCookJson() {
		
		// Reads the JSON that getData saved, or the cached copy when offline.
		String json = parse.ReadTxtFile(target);			

		if (json == null || TextUtils.isEmpty(json)) {
			UIs.showToast(this, R.string.getdata_err);
		}else {
			Gson gson = new Gson();
			CookBook cookBook = gson.fromJson(json, CookBook.class);//解析json

			// A status other than 1 is treated as a server error. An empty cook list does nothing
			// at all.
			if (cookBook.getStatus() == 1) {//成功获取数据
				List<CookOrGuide> cookList = cookBook.getCook();
				if (cookList != null && cookList.size() >0) {
					
					CookOrGuide cook = cookList.get(0);
					cookUrl = cook.getUrl();
					// The default "no" makes a first run, with nothing stored, never match, so it
					// downloads when online.
					if(sp.getString("cookurl", "no").equals(cookUrl)){//菜谱是最新的

						getFile();
					}else if (netWorkUtil.isNetworkAvailable()) {//菜谱不是最新的，并且有网络
						
						dialog_loading.show();
						// The relative URL from the JSON is turned into a full resource URL before
						// downloading.
						downloadPDF(ImageScal.TaResUrl(cookUrl));
						
					}else {
						// Offline with a stale or unknown URL, the local copy is still opened if
						// present.
						getFile();
					}
				}
			}else {
				UIs.showToast(this, R.string.getdata_err);
			}								
		}		
	}

	/**
	 * 教学指南json解析并交互
	 */
	public void parseGuidJson() {
		
		// Mirrors parseCookJson, using the guide list and the "guideurl" key.
		String json = parse.ReadTxtFile(target);			

		if (json == null || TextUtils.isEmpty(json)) {
			UIs.showToast(this, R.string.getdata_err);
		}else {
			Gson gson = new Gson();
			Guide guid = gson.fromJson(json, Guide.class);//解析json

			if (guid.getStatus() == 1) {//成功获取数据
				List<CookOrGuide> guidList = guid.getGuide();
				if (guidList != null && guidList.size() >0) {
					
					CookOrGuide guide = guidList.get(0);
					guideUrl = guide.getUrl();
					// For example, stored "a.pdf" and server "b.pdf" differ, so the guide is
					// downloaded when a network is available.
					if(sp.getString("guideurl", "no").equals(guideUrl)){//教学指南是最新的
						getFile();
					}else if (netWorkUtil.isNetworkAvailable()) {//教学指南不是最新的，并且有网络
						
						dialog_loading.show();
						downloadPDF(ImageScal.TaResUrl(guideUrl));
						
					}else {
						getFile();
					}
				}
			}else {
				UIs.showToast(this, R.string.getdata_err);
			}								
		}		
	}
}
