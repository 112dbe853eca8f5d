/*
 * Renders course rows, combining each Course bean with data stored locally through MyDbHelper.
 * getView recycles views through a holder injected by xUtils. It loads the cover through
 * BitmapUtils and takes the elective count from the database, using the bean's value as a
 * fallback. A progress bar is shown only for some list and courseware types. A tap on a row's
 * delete view reports the row position to the listener set by setOnDeleteListioner, and setList
 * replaces the data and redraws.
 */
package com.callerix.cloudclassroom_dlyxx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callerix.cloudclassroom_dlyxx.CourseType;
import com.callerix.cloudclassroom_dlyxx.R;
import com.callerix.cloudclassroom_dlyxx.bean.Course;
import com.callerix.cloudclassroom_dlyxx.db.MyDbHelper;
import com.callerix.cloudclassroom_dlyxx.tools.BitmapHelp;
import com.callerix.cloudclassroom_dlyxx.tools.ImageScal;
import com.callerix.cloudclassroom_dlyxx.tools.NetWorkUtil;
import com.callerix.cloudclassroom_dlyxx.widget.OnDeleteListioner;
import com.callerix.training.MyApp;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class CourseListAdapter extends BaseAdapter {

    private MyDbHelper dbHelper;
    private List<Course> list;
    private int currentYear;
    private LayoutInflater mInflater;
    private Context ctx;
    private BitmapUtils bitmapUtils;

    private NetWorkUtil netWorkUtil;
    /**
     * 课程列表类型，可从 CourseType 中查找
     */
    private int courseType;

    public CourseListAdapter(Context c, List<Course> list, int courseType) {
        this.ctx = c;
        this.list = list;
        this.courseType = courseType;
        mInflater = (LayoutInflater) ctx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        bitmapUtils = BitmapHelp.getBitmapUtils(ctx);
        dbHelper = MyDbHelper.getInstance(ctx);
        netWorkUtil = NetWorkUtil.getInstance(ctx);
    }

    /**
     * Optional; delete taps do nothing while it is null.
     */
    private OnDeleteListioner mOnDeleteListioner;

    public void setOnDeleteListioner(OnDeleteListioner mOnDeleteListioner) {
        this.mOnDeleteListioner = mOnDeleteListioner;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are asked for.
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setYear(int year) {
        this.currentYear = year;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        MyHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_course, null);
            holder = new MyHolder();
            ViewUtils.inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (MyHolder) convertView.getTag();
        }

        // 设置不同的背景颜色
        int black = position % 2;
        // 设置背景颜色
        convertView.setBackgroundResource(black == 0 ? R.color.white
                : R.color.gray1);

        // A new listener on each bind captures the current position, so a recycled delete view
        // reports the row it now shows, not the one it was first made for.
        View.OnClickListener mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnDeleteListioner != null)
                    mOnDeleteListioner.onDelete(position);
            }
        };
        holder.tv_delete.setOnClickListener(mOnClickListener);
        final Course mCourse = list.get(position);
        holder.ll_bottom.setVisibility(View.GONE);

        //设置课程背景参数
        int _width= MyApp.getWidth()/5*2;
        // Keeps the cover at a 326:252 ratio, two fifths of the width from MyApp. With a width of
        // 1080, 1080/5*2 is 432 and 432*252/326 is 333, because integer division truncates.
        int _height=_width*252/326;
        holder.iv_coursebg.setLayoutParams(new LinearLayout.LayoutParams(_width,_height ));
        // Placeholders are set before every display call, so this row uses the course image
        // whatever was configured earlier on this BitmapUtils.
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.bg_course_image);
        bitmapUtils.configDefaultLoadingImage(R.drawable.bg_course_image);
        String imageUrl=list.get(position).getLogo1();
        // The raw logo path goes through ImageScal.ImageUrl before it is loaded.
        bitmapUtils.display(holder.iv_coursebg,ImageScal.ImageUrl(imageUrl));

        // A stored local count wins; 0 means none is stored, so the bean's count is used, which
        // also means a true local count of 0 falls back.
        int elective_count = dbHelper.getElectiveCount(mCourse.getId());
        if (elective_count == 0)
            elective_count = mCourse.getElective_count();

        holder.course_name.setText(mCourse.getCourse_name());
        holder.tv_lecturer.setText(String.format(ctx.getResources().getString(R.string.tv_lecturer), mCourse.getLecturer()));
        holder.tv_elective_count.setText(String.format(ctx.getResources().getString(R.string.tv_elective_count), elective_count));

        holder.tv_lecturer_introduction.setText(mCourse.getLecturer_introduction());
        String course_hour = mCourse.getCourse_hour();
        // A missing course hour becomes an empty string, so the formatted text does not read
        // "null".
        if (course_hour == null)
            course_hour = "";
        holder.tv_lecturer_period.setText(String.format(ctx.getResources().getString(R.string.tv_lecturer_period), course_hour));
        // Unlike EvaluateAdapter, the score is not rounded before it reaches the bar.
        holder.rb.setRating((float)mCourse.getComment_score());
        // Course type 1 picks one icon, and every other value picks the second.
        if (mCourse.getCourse_type() == 1) {
            holder.iv_type.setImageResource(R.drawable.ico_xuanxiu);
        } else {
            holder.iv_type.setImageResource(R.drawable.ico_xixiu);
        }
        //非课程列表或课件为pdf时不显示进度
        if ((courseType >= CourseType.WEBCOURSE && courseType != 9) || mCourse.getCourseware_type() == CourseType.PDFCOURSE) {
            // Progress is hidden when the list type is 5 or above but not 9, or when the
            // courseware is a PDF. For example, type 3 shows it unless the courseware is a PDF,
            // and type 5 never does.
            holder.ll_bottom.setVisibility(View.GONE);
        } else {
            holder.ll_bottom.setVisibility(View.VISIBLE);
            // Stored progress is a percentage. The bar truncates it to an int out of 100 while the
            // label prints the double, so 42.5 gives a bar at 42 and the text "42.5%".
            double getprogressBar =  dbHelper.getprogressBar(mCourse.getId());
            holder.progressBar1.setMax(100);
            holder.progressBar1.setProgress((int)getprogressBar);
            holder.tv_progress.setText(getprogressBar + "%");
        }

        return convertView;
    }

    /**
     * Replaces the list and redraws; null is accepted and shows no rows, because getCount guards
     * it.
     */
    public void setList(List<Course> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * ViewUtils.inject fills each field from the row view with the annotated id, so the ids must
     * exist in item_course.
     */
    class MyHolder {
        @ViewInject(R.id.course_name)
        private TextView course_name;

        @ViewInject(R.id.ratingBar1)
        private RatingBar rb;

        @ViewInject(R.id.iv_coursebg)
        private ImageView iv_coursebg;
        @ViewInject(R.id.tv_elective_count)
        private TextView tv_elective_count;

        @ViewInject(R.id.delete_action)
        private TextView tv_delete;
        @ViewInject(R.id.tv_lecturer)
        private TextView tv_lecturer;
        @ViewInject(R.id.tv_lecturer_period)
        private TextView tv_lecturer_period;

        @ViewInject(R.id.iv_type)
        private ImageView iv_type;


        @ViewInject(R.id.ll_bottom)
        private RelativeLayout ll_bottom;

        @ViewInject(R.id.progressBar1)
        private ProgressBar progressBar1;
        @ViewInject(R.id.tv_progress)
        private TextView tv_progress;

        @ViewInject(R.id.tv_lecturer_introduction)
        private TextView tv_lecturer_introduction;
    }
}
