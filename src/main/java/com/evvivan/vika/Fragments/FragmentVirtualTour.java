/*
 * Shows a project's name and location with a list of render videos, or a no-projects panel when
 * the render list is empty. The owner must supply arguments and call setProject and setRenderList
 * before the view is created, because onCreateView reads all three. Tapping a row starts
 * MediaPlayerActivity with the render's video URL, or with its file URL if reading the video URL
 * throws. The advice button opens a contact page in a Custom Tab, and the back icon pops the back
 * stack. The inner VideoGridAdapter sizes each row from the height of lo_video so that up to three
 * rows fill that area.
 */
package com.evvivan.vika.Fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvivan.vika.Activities.MediaPlayerActivity;
import com.evvivan.vika.Models.Project;
import com.evvivan.vika.R;
import com.evvivan.vika.Utilities.Typefaces;
import com.squareup.picasso.Picasso;

import java.util.List;

public class FragmentVirtualTour extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private RelativeLayout lo_toolbar1;
    private LinearLayout lo_toolbar2;
    private RelativeLayout lo_no_projects;
    private RelativeLayout lo_video;
    private Context context;
    private ImageView iv_back;
    private ImageView iv_thumb;
    private TextView tv_project_city;
    private TextView tv_project_name;
    private TextView tv_wish;
    private TextView tv_vika_title;
    private TextView tv_no_projects;
    private Button bt_advice;
    private ListView lv_videos;
    private Project project;
    private Typefaces typefaces;
    /**
     * The same list object is passed to VideoGridAdapter, so both read one list.
     */
    private List<Project.Render> renderList;

    public FragmentVirtualTour() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        this.context = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_virtual_tour, container, false);
        lo_toolbar1 = view.findViewById(R.id.lo_toolbar1);
        lo_toolbar2 = view.findViewById(R.id.lo_toolbar2);
        // getArguments() must return a Bundle here; a missing "hide toolbar" key reads as false,
        // which leaves both toolbars visible.
        if (this.getArguments().getBoolean("hide toolbar")) {
            this.lo_toolbar2.setVisibility(View.GONE);
            this.lo_toolbar1.setVisibility(View.GONE);
        } else {
            this.lo_toolbar2.setVisibility(View.VISIBLE);
            this.lo_toolbar1.setVisibility(View.VISIBLE);
        }
        this.typefaces = new Typefaces(context);
        this.bt_advice = view.findViewById(R.id.bt_advice);
        this.lo_no_projects = view.findViewById(R.id.lo_no_projects);
        this.lo_video = view.findViewById(R.id.lo_video);
        this.tv_project_city = view.findViewById(R.id.tv_project_city);
        this.tv_project_name = view.findViewById(R.id.tv_project_name);
        this.tv_vika_title = view.findViewById(R.id.tv_vika_title);
        this.tv_no_projects = view.findViewById(R.id.tv_no_projects);
        this.tv_wish = view.findViewById(R.id.tv_wish);
        this.tv_project_name.setText(getProject().getName());
        // Joined as "city, country".
        this.tv_project_city.setText(getProject().getCity() + ", " + getProject().getCountry());
        this.lv_videos = view.findViewById(R.id.lv_videos);
        this.iv_back = view.findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        bt_advice.setOnClickListener(this);
        // With at least one render, the list is filled and the video panel is shown; with none,
        // only lo_no_projects is shown and the list never gets an adapter.
        if (getRenderList().size() > 0) {
            fillView();
            lo_video.setVisibility(View.VISIBLE);
            lo_no_projects.setVisibility(View.GONE);
        } else {
            lo_video.setVisibility(View.GONE);
            lo_no_projects.setVisibility(View.VISIBLE);
        }
        return view;
    }


    private void fillView() {
        // The adapter receives lo_video so it can read that panel's height each time it binds a
        // row.
        VideoGridAdapter adapter = new VideoGridAdapter(getRenderList(), lo_video);
        this.lv_videos.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        this.lv_videos.setOnItemClickListener(this);
    }

    public Project getProject() {
        return project;
    }

    public void setProject(Project project) {
        this.project = project;
    }

    public List<Project.Render> getRenderList() {
        return renderList;
    }

    public void setRenderList(List<Project.Render> renderList) {
        this.renderList = renderList;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_advice:
                advice();
                break;
            case R.id.iv_back:
                ((AppCompatActivity) this.context).getSupportFragmentManager().popBackStack();
                break;
        }
    }

    /**
     * Opens the contact page in a Custom Tab colored with colorPrimary; the cast to Activity holds
     * because context comes from getActivity().
     */
    private void advice() {
        CustomTabsIntent.Builder intentBuilder = new CustomTabsIntent.Builder();
        intentBuilder.setToolbarColor(context.getResources().getColor(R.color.colorPrimary));
        intentBuilder.build().launchUrl((Activity) this.context, Uri.parse("http://www.tours.example/en/index.php/contacto"));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItemAtPosition returns the adapter's getItem, which is the Render at that position.
        Project.Render itemValue = (Project.Render) parent.getItemAtPosition(position);
        Intent intent = new Intent(this.context, MediaPlayerActivity.class);
        // The YouTube extras are used unless getVideoUrl or putExtra throws; a null video URL does
        // not throw, so it is still sent as YOUTUBE_VIDEO.
        try {
            intent.putExtra("MEDIA_TYPE", "YOUTUBE_VIDEO");
            intent.putExtra("Video_Url", itemValue.getVideoUrl());
        } catch (Exception ex) {
            ex.printStackTrace();
            // Fallback path: the render's own file URL is sent as a plain VIDEO.
            intent.putExtra("MEDIA_TYPE", "VIDEO");
            intent.putExtra("Video_Url", itemValue.getFile().getUrl());
        }
        this.startActivity(intent);
    }

    /**
     * ListView adapter over the renders that reuses the section_projects row layout for each
     * video.
     */
    public class VideoGridAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private List<Project.Render> renderList;
        private RelativeLayout lo_video;

        VideoGridAdapter(List<Project.Render> renderList, RelativeLayout lo_video) {
            this.renderList = renderList;
            this.lo_video = lo_video;
            // Uses the outer fragment's context, so it must be built after onAttach has run.
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return this.renderList.size();
        }

        @Override
        public Object getItem(int position) {
            return this.renderList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, so they change if the list is reordered.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final ViewHolder viewHolder;
            // Inflates and caches the child views only for new rows; recycled rows reuse the
            // holder stored in the tag, and the play icon is made visible once at inflation.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.section_projects, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.tv_video_footer = convertView.findViewById(R.id.tv_project_name);
                viewHolder.iv_video_thumbnail = convertView.findViewById(R.id.iv_project_picture);
                viewHolder.iv_play = convertView.findViewById(R.id.iv_play);
                viewHolder.lo_section_videos = convertView.findViewById(R.id.lo_section_projects);
                viewHolder.iv_play.setVisibility(View.VISIBLE);
                convertView.setTag(viewHolder);
            } else viewHolder = (ViewHolder) convertView.getTag();

            // The row stays hidden while its caption, size and image are rebound, and is shown
            // again just before it is returned.
            viewHolder.lo_section_videos.setVisibility(View.GONE);

            viewHolder.tv_video_footer.setText(this.renderList.get(position).getCaption());

            // Read on every bind; if lo_video has not been laid out yet its height is 0, and every
            // row gets height 0.
            int frameHeight = this.lo_video.getHeight();

            // The cast holds only if lo_section_projects is the root of the row, since the
            // ListView gives its rows AbsListView.LayoutParams.
            AbsListView.LayoutParams params = (AbsListView.LayoutParams) viewHolder.lo_section_videos.getLayoutParams();
            // Example: a frame 900 px high gives two renders 450 px each, while five renders get
            // 300 px each, so three fit at a time and the rest scroll.
            if (this.renderList.size() < 3) params.height = frameHeight / this.renderList.size();
            else params.height = frameHeight / 3;

            viewHolder.lo_section_videos.setLayoutParams(params);

            // A missing thumbnail skips the image load and clears a recycled row's picture.
            try {
                Picasso.with(context).load(this.renderList.get(position).getThumb().getUrl()).into(viewHolder.iv_video_thumbnail);
            } catch (Exception ex) {
                Picasso.with(context).cancelRequest(viewHolder.iv_video_thumbnail);
                viewHolder.iv_video_thumbnail.setImageDrawable(null);
            }

            viewHolder.lo_section_videos.setVisibility(View.VISIBLE);
            return convertView;
        }

        /**
         * Child views of one row, cached in the row's tag so findViewById runs only when a row is
         * inflated.
         */
        class ViewHolder {
            FrameLayout lo_section_videos;
            TextView tv_video_footer;
            ImageView iv_video_thumbnail;
            ImageView iv_play;
        }
    }
}
