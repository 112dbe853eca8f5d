/*
 * Shows a PDF as a scrolling list with a "current/total" counter in the header. The "type" extra
 * picks the source. Type 0 joins the resource directory with the "name" extra and uses a fixed
 * title. Any other type takes a full path from "PDFStr" and the title from "scoName". openOtherPdf
 * opens the file with MuPDFCore and gives the core to RePdfAdapter, which fills the list. A scroll
 * listener then keeps the counter in step with the top visible item.
 */
package com.callerix.cloudclassroom_dlyxx.ui;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.cloudclassroom_dlyxx.adapter.RePdfAdapter;
import com.callerix.pdf.MuPDFCore;
import com.callerix.training.MyApp;

import java.io.File;

public class PDFActivity extends BaseActivity implements View.OnClickListener{
	
	private LayoutInflater mInflater;
	private TextView tView;
	private String pathString;
	private int type;
	
	private RePdfAdapter listViewAdapter;
	private ListView mListView;
	private RelativeLayout view;
	private TextView tvOtherPdfPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pdf);
		
		mInflater=getLayoutInflater();
		
		findView();
		// When the extra is absent, type is 0, so a caller that sends only "name" gets the
		// resource-directory branch.
		type=getIntent().getIntExtra("type", 0);
		if (type==0) {
			String name=getIntent().getStringExtra("name");
			pathString=MyApp.ccr_getResourceDir()+"/"+name;
			tView.setText("资料");
		}else {
			String title=getIntent().getStringExtra("scoName");
			tView.setText(title);
			pathString=getIntent().getStringExtra("PDFStr");
		}
		
		openOtherPdf(pathString);
	}

	private void findView() {
		tView=(TextView) findViewById(R.id.tv_title);
		ImageView iv_back=(ImageView) findViewById(R.id.iv_back);
		
		mListView=(ListView) findViewById(R.id.lv_pdf);
		view=(RelativeLayout) findViewById(R.id.rl_other_pdf);
		tvOtherPdfPage=(TextView) findViewById(R.id.tv_pdf_page);
		
		iv_back.setOnClickListener(this);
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
	 * Returns null when the document opens but has no pages, so the caller handles an empty file
	 * the same way as an unopenable one. Exceptions from the MuPDFCore constructor go up to
	 * openOtherPdf's catch.
	 */
	private MuPDFCore getPdfCore(String result) throws Exception {
		//获取文件的名字(最后一个/以后的字符串)
        int index = result.lastIndexOf('/');
        String path = result;
        path = path.substring(index + 1);
        MuPDFCore core = null;
        core = new MuPDFCore(this, result);
        if (core != null && core.countPages() == 0)
            core = null;
        return core;
    }
	
	//解析其他pdf文档
	private void openOtherPdf(final String pdfName) {
		final File pdfFile=new File(pdfName);
		try {
            MuPDFCore core=getPdfCore(pdfFile.getAbsolutePath());
            // A null core shows error 1, and an exception shows error 2, so the two messages tell
            // "opened but empty" apart from "could not open".
            if (core == null) {
                AlertDialog.Builder builder=new AlertDialog.Builder(PDFActivity.this);
					builder.setMessage("解析文件错误1!")
					.setPositiveButton("确定", null).show();
            }else{
            	// The adapter gets the open core together with the rl_other_pdf layout. The list's
            	// item count comes from it.
            	listViewAdapter=new RePdfAdapter(mInflater, core, view);
            	mListView.setAdapter(listViewAdapter);
            	// The counter starts at page 1 over the adapter's item count, before any scroll
            	// callback has run.
            	tvOtherPdfPage.setText(1+"/"+(listViewAdapter.getCount()));
            }
            mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
				
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					switch (scrollState) {
					case AbsListView.OnScrollListener.SCROLL_STATE_FLING://拖动过快停止
						
						break;
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE://停止 
						
						break;
					case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL://拖动 
						
						break;

					default:
						break;
					}
				}
				
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					// firstVisibleItem is zero-based, so 1 is added. For example, when item 4 of
					// 12 is at the top, the counter reads "5/12".
					tvOtherPdfPage.setText((firstVisibleItem+1)+"/"+totalItemCount);
				}
			});
        }catch (Exception e) {
        	AlertDialog.Builder builder=new AlertDialog.Builder(PDFActivity.this);
			builder.setMessage("解析文件错误2!")
			.setPositiveButton("确定", null).show();
		}
	}

}
